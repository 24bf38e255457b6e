/*
 * Runs a live camera preview through HCNetSDK on an Android SurfaceHolder. start either logs in
 * through a retry policy or uses a login id supplied by the caller. It then opens real play,
 * falling back once to the other stream type, requests a key frame, applies VCA and schedules a
 * periodic PreviewTask. loginId and playHandle are shared with captureJpeg, hasFrames and release,
 * and lock guards the play handle. A separate FrameState, with its own lock, receives crop and
 * surface changes and notifies its listeners. stop only raises flags, while release also tears
 * down playback and the login, so release is the final call.
 */
package unnamed;

import android.util.Log;
import android.view.SurfaceHolder;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class HikvisionCameraStream {
    /**
     * Result of the last applyVca call. It is compared there so that only changes are logged.
     */
    public volatile boolean vcaAccepted;
    public final JSONObject config;
    public final int channel;
    public final boolean preferMainStream;
    public final boolean vcaRequested;
    /**
     * Negative means start logs in by itself and release logs out. Otherwise this id is used as it
     * is and is never logged out.
     */
    public final int fixedLoginId;
    public final Callback sleeper;
    public final RetryPolicy retryPolicy;
    /**
     * Set by stop and never cleared. start, captureJpeg, hasFrames, applyVca and onSurfaceChanged
     * check it and do nothing once it is set.
     */
    public final AtomicBoolean stopped;
    public int loginId;
    /**
     * -1 while no preview is running. start sets it, and release clears it under lock.
     */
    public volatile int playHandle;
    /**
     * The stream type that is actually playing. It starts as the preference and is inverted if
     * start has to fall back.
     */
    public volatile boolean mainStreamActive;
    public final Object lock;
    public final ScheduledExecutorService scheduler;
    public volatile CropParams crop;
    public final FrameStats frameStats;
    public final FrameState frameState;

    public HikvisionCameraStream(JSONObject config, int channel, boolean preferMainStream, boolean vcaRequested, int fixedLoginId, Callback sleeper, int defaultsMask) {
        // bits of defaultsMask select default values for omitted arguments
        Callback resolvedSleeper = (defaultsMask & 0x20) != 0 ? new FontLoaderSupplier(0) : sleeper;
        // Example: mask 0x30 replaces both values, giving a FontLoaderSupplier(0) sleeper and
        // login id -1, so start logs in by itself. This constructor ignores all other bits.
        int resolvedLoginId = (defaultsMask & 0x10) != 0 ? -1 : fixedLoginId;
        this.config = config;
        this.channel = channel;
        this.preferMainStream = preferMainStream;
        this.vcaRequested = vcaRequested;
        this.fixedLoginId = resolvedLoginId;
        this.sleeper = resolvedSleeper;
        // stop counts down this policy's latch.
        this.retryPolicy = new RetryPolicy(2);
        this.stopped = new AtomicBoolean(false);
        this.loginId = -1;
        this.playHandle = -1;
        this.mainStreamActive = preferMainStream;
        this.lock = new Object();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.crop = new CropParams(1.0F, 0.5F, 0.5F, 1.0F);
        this.frameStats = new FrameStats();
        // Handlers with modes 1 and 2, bound to this stream, become the frame state's render and
        // update callbacks. start uses mode 0 when it logs in.
        SessionEventHandler renderCallback = new SessionEventHandler(this, 1);
        SessionEventHandler updateCallback = new SessionEventHandler(this, 2);
        FrameState state = new FrameState();
        state.renderCallback = renderCallback;
        state.updateCallback = updateCallback;
        state.lock = new Object();
        this.frameState = state;
    }

    /**
     * Marks stopping in two places: the atomic flag read by this class, and the frame state's own
     * flag read under its lock. Calling it twice is harmless, because the flags are only set and
     * extra countDown calls on a latch already at zero have no effect.
     */
    public final void stop() {
        this.stopped.set(true);
        FrameState frameState = this.frameState;
        synchronized (frameState.lock) {
            frameState.stopped = true;
            // Dropped under the frame lock so no crop is applied after stop. Counting down the
            // latch releases any thread awaiting it.
            frameState.pendingCrop = null;
        }
        this.retryPolicy.latch.countDown();
    }

    public final File captureJpeg(File directory) throws IOException {
        // Throws when there is no login yet or after stop. A returned file belongs to the
        // caller.
        if (this.loginId >= 0 && !this.stopped.get()) {
            // The file gets a unique name inside directory. If any step below fails, the file is
            // deleted before the exception propagates.
            File tempFile = File.createTempFile("xvms-photo-", ".jpg", directory);
            try {
                HCNetSDK sdk = RecorderConfigManager.INSTANCE.getSdk();
                NET_DVR_JPEGPARA para = new NET_DVR_JPEGPARA();
                para.wPicSize = 255;
                para.wPicQuality = 0;
                if (!sdk.NET_DVR_CaptureJPEGPicture(this.loginId, this.channel, para, tempFile.getAbsolutePath())) {
                    // fall back to a frame grabbed from the player
                    int handle = this.playHandle;
                    FileIo.write(tempFile, HikvisionPlayer.captureFrame(HikvisionPlayer.sdk().NET_DVR_GetRealPlayerIndex(handle)));
                }
                // A file of 4 bytes or less counts as no image. For example, an empty file left by
                // a failed capture leads to the exception below.
                if (tempFile.length() > 4) {
                    return tempFile;
                }
                throw new IllegalStateException("Kamera nie zwróciła zdjęcia.");
            } catch (Exception e) {
                // The original exception is rethrown, so the caller never receives a partial file.
                tempFile.delete();
                throw e;
            }
        } else {
            Logger.logMessage("Poczekaj na obraz kamery.");
            return null;
        }
    }

    /**
     * Order matters here. stop raises the flags, the scheduler is shut down so PreviewTask ends,
     * real play is stopped under lock so that applyVca cannot use a handle being closed, and only
     * then is the login ended.
     */
    public final void release() {
        stop();
        this.scheduler.shutdownNow();
        HCNetSDK hcNetSDK = RecorderConfigManager.INSTANCE.getSdk();
        synchronized (this.lock) {
            if (this.playHandle >= 0) {
                hcNetSDK.NET_DVR_StopRealPlay(this.playHandle);
                this.playHandle = -1;
            }
        }
        int currentLoginId = this.loginId;
        if (currentLoginId >= 0) {
            // a login handed in from outside is not ours to close
            if (this.fixedLoginId < 0) {
                hcNetSDK.NET_DVR_Logout_V30(currentLoginId);
            }
            // Reset even for a login supplied by the caller, so later calls see no login.
            this.loginId = -1;
        }
    }

    /**
     * Passes a null holder for the current play handle. start calls this when stop arrives during
     * preview setup.
     */
    public final void refreshSurface() {
        int handle = this.playHandle;
        if (handle >= 0) {
            RecorderConfigManager.INSTANCE.getSdk().NET_DVR_RealPlaySurfaceChanged(handle, 0, null);
        }
    }

    /**
     * Returns true only when a preview is running and the player reports at least one played
     * frame. Any SDK exception or linkage failure yields false.
     */
    public final boolean hasFrames() {
        int index = this.playHandle;
        if (!this.stopped.get() && index >= 0) {
            try {
                int realPlayerIndex = HikvisionPlayer.sdk().NET_DVR_GetRealPlayerIndex(index);
                if (realPlayerIndex >= 0) {
                    return HikvisionPlayer.player().PlayM4_GetPlayedFrames(realPlayerIndex) > 0;
                }
            } catch (Exception ignored) {
            } catch (LinkageError ignored) {
            }
        }
        return false;
    }

    /**
     * The work runs under lock so release cannot stop play in the middle of it. Only a successful
     * application resets the frame and drop counters. Frame-state listeners are woken afterwards,
     * outside lock.
     */
    public final void applyVca() {
        synchronized (lock) {
            if (stopped.get() || playHandle < 0) {
                return;
            }
            try {
                int handle = playHandle;
                boolean accepted = HikvisionPlayer.applyVcaCategories(HikvisionPlayer.sdk().NET_DVR_GetRealPlayerIndex(handle), this.vcaRequested);
                if (accepted != vcaAccepted) {
                    Log.i("xVMSVideo", "VCA categories requested=" + this.vcaRequested + " accepted=" + accepted);
                }
                this.vcaAccepted = accepted;
                FrameStats stats = this.frameStats;
                stats.frames.setValue(0);
                stats.drops.setValue(0);
            } catch (LinkageError e) {
                Log.w("xVMSVideo", "Renderer: ".concat(e.getClass().getSimpleName()));
            } catch (Exception e) {
                Log.w("xVMSVideo", "Renderer: ".concat(e.getClass().getSimpleName()));
            }
        }
        // This is taken after lock is released, so the two locks are never held together here.
        FrameState state = this.frameState;
        synchronized (state.lock) {
            if (!state.stopped) {
                state.notifyListeners();
            }
        }
    }

    /**
     * Re-sends the current crop, then increments generation and clears pendingHolder so that
     * listeners can tell the surface has changed. A stopped frame state skips that last step.
     */
    public final void onSurfaceChanged(SurfaceHolder holder) {
        int index = this.playHandle;
        if (!this.stopped.get() && index >= 0 && holder.getSurface().isValid()) {
            // Rebinds only to a valid surface; otherwise the current crop is still re-sent.
            RecorderConfigManager.INSTANCE.getSdk().NET_DVR_RealPlaySurfaceChanged(index, 0, holder);
        }
        // Read once into a local, so all four values come from a single CropParams even if setCrop
        // runs at the same time.
        CropParams crop = this.crop;
        setCrop(crop.zoom, crop.x, crop.y, crop.expansion);
        FrameState frameState = this.frameState;
        synchronized (frameState.lock) {
            if (!frameState.stopped) {
                frameState.generation++;
                frameState.pendingHolder = null;
                frameState.notifyListeners();
            }
        }
    }

    /**
     * Blocks while it logs in, which may be retried. Each later step rechecks stopped, so a stop
     * during setup cuts it short. On success it forces a key frame on the active stream, applies
     * VCA, and schedules PreviewTask to run 250 ms later and then one second after each run ends.
     */
    public final void start(SurfaceHolder holder) {
        if (!stopped.get()) {
            HCNetSDK hcNetSDK = RecorderConfigManager.INSTANCE.getSdk();
            int fixedLoginId = this.fixedLoginId;
            // The retry policy's result is unboxed as the login id.
            loginId = fixedLoginId < 0
                    ? ((Number) retryPolicy.execute(new LazyValueSupplier(this, 0), new SessionEventHandler(this, 0), new LazyValueSupplier(this, 1))).intValue()
                    : fixedLoginId;
            if (!stopped.get() && holder.getSurface().isValid()) {
                NET_DVR_PREVIEWINFO info = new NET_DVR_PREVIEWINFO();
                info.lChannel = channel;
                // Stream type 0 selects the main stream and 1 the sub stream, as the key-frame
                // choice below also shows.
                info.dwStreamType = !preferMainStream ? 1 : 0;
                info.dwLinkMode = 0;
                info.byProtoType = 0;
                info.bBlocked = 1;
                info.hHwnd = holder;
                playHandle = hcNetSDK.NET_DVR_RealPlay_V40(loginId, info, null);
                // retry once with the other stream type
                if (playHandle < 0 && !stopped.get() && holder.getSurface().isValid()) {
                    mainStreamActive = !preferMainStream;
                    // Example: when main (type 0) is preferred and fails, the retry uses type 1
                    // and mainStreamActive becomes false.
                    info.dwStreamType = !mainStreamActive ? 1 : 0;
                    playHandle = hcNetSDK.NET_DVR_RealPlay_V40(loginId, info, null);
                }
                if (playHandle < 0) {
                    throw RecorderConfigManager.sdkError(hcNetSDK, "Podgląd SDK");
                } else if (stopped.get()) {
                    // A stop arrived during setup. The surface is detached, and the handle is left
                    // for release to stop.
                    refreshSurface();
                } else {
                    boolean mainStream = mainStreamActive;
                    int login = loginId;
                    int previewChannel = channel;
                    // The key-frame request follows the stream that actually opened, not the
                    // preference.
                    if (mainStream) {
                        hcNetSDK.NET_DVR_MakeKeyFrame(login, previewChannel);
                    } else {
                        hcNetSDK.NET_DVR_MakeKeyFrameSub(login, previewChannel);
                    }
                    applyVca();
                    if (!stopped.get()) {
                        // Not scheduled once stopped. Otherwise release's shutdownNow ends it.
                        scheduler.scheduleWithFixedDelay(new PreviewTask(this, 1), 250L, 1000L, TimeUnit.MILLISECONDS);
                    }
                    Log.i("xVMSVideo", "direct SDK SurfaceView preview started");
                }
            }
        }
    }

    /**
     * Publishes the crop both to the field, which onSurfaceChanged re-sends, and to the frame
     * state as pending for its listeners.
     */
    public final void setCrop(float zoom, float x, float y, float expansion) {
        this.crop = new CropParams(zoom, x, y, expansion);
        FrameState frameState = this.frameState;
        CropParams crop = this.crop;
        synchronized (frameState.lock) {
            // Frame state receives the crop only while it is not stopped.
            if (!frameState.stopped) {
                frameState.pendingCrop = crop;
                frameState.notifyListeners();
            }
        }
    }
}
