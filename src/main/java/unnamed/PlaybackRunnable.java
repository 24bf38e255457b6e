/*
 * One Runnable whose kind field picks one of three playback jobs, fixed by the constructor that is
 * called, which differ only in argument order. Kind 0 saves a snapshot of the current frame to the
 * gallery and posts the outcome to the activity's handler. Kind 1 marks the video surface ready.
 * Kind 2 reads the recorder's on-screen time and whether playback reached its end, then posts both
 * to the timeline. Kinds 0 and 1 compare the stored session and generation with the activity's
 * current ones, so work left over from a stale seek is dropped.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.sun.jna.Memory;

import java.io.File;
import java.time.LocalDateTime;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackRunnable implements Runnable {
    public final int kind;
    public final PlaybackActivity activity;
    public final PlaybackController session;
    public final int generation;

    /**
     * The argument order (generation, activity, session) selects kind 1.
     */
    public PlaybackRunnable(int generation, PlaybackActivity activity, PlaybackController session) {
        this.kind = 1;
        this.generation = generation;
        this.activity = activity;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlaybackActivity playbackActivity = this.activity;
                PlaybackController session = this.session;
                int generation = this.generation;
                final BooleanHolder result = new BooleanHolder();
                try {
                    // A stale seek, a replaced session, or no picture yet throws; the catch below
                    // swallows it, so result stays false.
                    if (playbackActivity.session != session || generation != playbackActivity.seekGeneration || !playbackActivity.surfaceReady) {
                        throw new IllegalStateException("Poczekaj na obraz nagrania.");
                    }
                    File cacheDir = playbackActivity.getCacheDir();
                    cacheDir.getClass();
                    File photo = session.savePhoto(cacheDir);
                    try {
                        WidgetUtil.saveToGallery(playbackActivity, photo, playbackActivity.channel);
                        result.value = true;
                    } finally {
                        // The temporary snapshot file is deleted whether or not the gallery copy
                        // succeeds.
                        photo.delete();
                    }
                } catch (Exception | LinkageError ignored) {
                }
                // The outcome is posted in every case; result is true only if the gallery save
                // completed.
                playbackActivity.handler.post(new RunnableTask(6, playbackActivity, result));
                return;
            }
            case 1: {
                int generation = this.generation;
                PlaybackActivity playbackActivity = this.activity;
                PlaybackController session = this.session;
                // The surface is marked ready only if no newer seek or session replaced this one;
                // previewSecond then takes the generation value.
                if (generation == playbackActivity.seekGeneration && playbackActivity.session == session) {
                    playbackActivity.surfaceReady = true;
                    playbackActivity.setStatus("");
                    playbackActivity.previewSecond = generation;
                    playbackActivity.updateVideoLayout();
                }
                return;
            }
            default: {
                PlaybackController session = this.session;
                PlaybackActivity playbackActivity = this.activity;
                int generation = this.generation;
                // The VCA overlay setting comes from the "playback" preferences and defaults to
                // false when unset.
                boolean showVca = playbackActivity.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("vca", false);
                LocalDateTime time = null;
                boolean reachedEnd = false;
                // SDK calls are skipped for a closed session or a negative playback handle,
                // leaving time null.
                if (!session.closed.get() && session.playbackHandle >= 0) {
                    try {
                        HikvisionPlayer.applyVcaCategories(HikvisionPlayer.sdk().NET_DVR_GetPlayBackPlayerIndex(session.playbackHandle), showVca);
                        int handle = session.playbackHandle;
                        // The 24 bytes hold six 4-byte ints, read back at offsets 0, 4, 8, 12, 16
                        // and 20.
                        Memory memory = new Memory(24L);
                        int[] osdTime;
                        // the OSD time is six consecutive ints: year, month, day, hour, minute, second
                        if (HikvisionPlayer.sdk().NET_DVR_GetPlayBackOsdTime(handle, memory) == 0) {
                            // A zero return from the SDK is a failed read, so no time is produced.
                            osdTime = null;
                        } else {
                            osdTime = new int[6];
                            for (int i = 0; i < 6; i++) {
                                osdTime[i] = memory.getInt(i * 4L);
                            }
                        }
                        if (osdTime != null) {
                            // Invalid fields, such as month 0, make LocalDateTime.of throw; the
                            // catch leaves time null.
                            LocalDateTime osdDateTime = LocalDateTime.of(osdTime[0], osdTime[1], osdTime[2], osdTime[3], osdTime[4], osdTime[5]);
                            // The time is kept only if the playback range accepts it at the
                            // current elapsed realtime.
                            if (osdDateTime != null && session.playbackRange.acceptsTime(osdDateTime, SystemClock.elapsedRealtime())) {
                                time = osdDateTime;
                            }
                        }
                    } catch (Exception | LinkageError ignored) {
                    }
                }
                if (!session.closed.get() && session.playbackHandle >= 0) {
                    Object position = session.playbackRange.position;
                    // A position of 100 counts as the end, checked only when the range already has
                    // a position.
                    if (position != null && RecorderConfigManager.INSTANCE.getSdk().NET_DVR_GetPlayBackPos(session.playbackHandle) == 100) {
                        reachedEnd = true;
                    }
                }
                // The timeline task is posted even when time is null or the session was closed.
                playbackActivity.handler.post(new TimelineSeekTask(playbackActivity, session, generation, time, reachedEnd));
                return;
            }
        }
    }

    /**
     * The argument order (session, activity, generation) selects kind 2.
     */
    public PlaybackRunnable(PlaybackController session, PlaybackActivity activity, int generation) {
        this.kind = 2;
        this.session = session;
        this.activity = activity;
        this.generation = generation;
    }

    /**
     * The argument order (activity, session, generation) selects kind 0.
     */
    public PlaybackRunnable(PlaybackActivity activity, PlaybackController session, int generation) {
        this.kind = 0;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
    }
}
