/*
 * A FrameLayout that pages between the camera video slots of a playlist (a CameraRequest), keeping
 * one TaskHolder per playlist index in slots. reloadSlots adds and drops slot views to match the
 * current index and its neighbors. startSlot opens a slot's stream on a single-thread executor.
 * recycleSlot stops the stream and raises the slot's status, so work started under an older status
 * no longer matches. navigate and onScroll move between slots, slide runs a ValueAnimator whose
 * listeners apply the change, and updateAlphas then shows only the current slot. release closes
 * the playlist and tears every slot down.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.welsano.xvms_mobile.PlayerActivity;

public final class VideoPager extends FrameLayout
{
    /**
     * Null before setup and after release; slide, onScroll and navigate then return at once.
     */
    public CameraRequest playlist;
    /**
     * Non-null while a slide runs, which blocks navigate and makes updateAlphas do nothing.
     */
    public ValueAnimator animator;
    /**
     * Drag offset that a slide starts from when its target is ready; updateAlphas resets it to 0.
     */
    public float pageOffset;
    /**
     * Set by slide and navigate; onScroll reuses it when the offset is exactly 0.
     */
    public int lastDirection;
    /**
     * Set by navigate when it starts the target instead of sliding; cleared by cancelAnimation and
     * by an immediate slide.
     */
    public int pendingDirection;
    /**
     * A single worker runs opens, recycle tasks and the final playlist cleanup in the order they
     * are submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by playlist index value, not list position; after reloadSlots it holds the current
     * index plus its neighbors, or only the current index when preload is off.
     */
    public final LinkedHashMap<Integer, TaskHolder> slots = new LinkedHashMap<>();
    public int currentIndex = 1;
    public boolean preload = true;
    public TransitionEffect transition = TransitionEffect.SLIDE;
    /**
     * Crop values last passed to setTransform, starting at scale and zoom 1 and offsets 0.5.
     */
    public float scale = 1.0f;
    public float zoom = 1.0f;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public BinaryFunction onSelected = new DefaultBiCallback(2);
    public Callback onReady = new FontLoaderSupplier(0);
    public Transformer onError = new ByteEncoder(1);
    public Callback onLayoutVideo = new FontLoaderSupplier(0);
    
    public VideoPager(final PlayerActivity activity) {
        super(activity);
        this.setClipChildren(true);
        this.setClipToPadding(true);
    }
    
    /**
     * True only while the playlist is open, the slot is active and its status still equals n. Any
     * recycleSlot in between raises status, which turns this false for the old n.
     */
    public static boolean isSlotReady(final CameraRequest cameraRequest, final TaskHolder taskHolder, final int n) {
        return !cameraRequest.closed.get() && taskHolder.active && taskHolder.status == n;
    }
    
    /**
     * Animates from the current offset toward -direction times the width, or toward 0 when animate
     * is false. The animator's update and swap listeners receive this pager, the playlist and the
     * target index.
     */
    public final void slide(final int direction, final boolean animate) {
        final CameraRequest playlist = this.playlist;
        if (playlist == null) {
            return;
        }
        final List indexes = playlist.indexes;
        int target = this.currentIndex;
        if (!indexes.isEmpty()) {
            final int position = indexes.indexOf(target);
            // An index missing from the list counts as position 0, and floorMod wraps at both
            // ends. With indexes [4,7,9], current 9 is at position 2, so +1 gives position 0
            // (index 4), and -1 from 4 gives 9.
            target = ((Number)indexes.get(Math.floorMod((position < 0 ? 0 : position) + direction, indexes.size()))).intValue();
        }
        float pageOffset = 0.0f;
        float end;
        if (animate) {
            end = (float)-direction * this.getWidth();
        }
        else {
            end = 0.0f;
        }
        this.lastDirection = direction;
        final TaskHolder taskHolder = this.slots.get(target);
        // Only a target slot flagged stopped lets the animation continue from the current drag
        // offset; otherwise it starts at 0.
        if (taskHolder != null && taskHolder.stopped) {
            pageOffset = this.pageOffset;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(pageOffset, end);
        this.animator = animator;
        final TransitionEffect transition = this.transition;
        long duration;
        if (transition == TransitionEffect.NONE) {
            duration = 0L;
        }
        else {
            // Duration is base times FileIo.clamp applied to the fraction of width still to
            // travel, with bounds 0.35 and 1. Base is 180 ms for SLIDE and 240 ms for other
            // effects. For example, 540 of 1080 px under SLIDE gives 0.5 * 180 = 90 ms. A zero
            // width counts as 1 to avoid dividing by zero.
            final float base = transition == TransitionEffect.SLIDE ? 180 : 240;
            final float distance = Math.abs(end - pageOffset);
            final int width = this.getWidth();
            duration = (long)(FileIo.clamp(distance / (width >= 1 ? width : 1), 0.35f, 1.0f) * base);
        }
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateListener(this, 2));
        animator.addListener(new SwapAnimationListener(this, animator, animate, playlist, target, 0));
        animator.start();
    }
    
    /**
     * animator is cleared before cancel, so updateAlphas, which does nothing while an animator is
     * set, can restore the resting view.
     */
    public final void cancelAnimation() {
        this.pendingDirection = 0;
        final ValueAnimator animator = this.animator;
        this.animator = null;
        if (animator != null) {
            animator.cancel();
        }
        this.updateAlphas();
    }
    
    /**
     * Ignored for a stale or closed playlist. The current slot is started first, and neighbor
     * slots are started here only after the current slot is flagged stopped and preload is on.
     */
    public final void preloadNeighbors(final CameraRequest cameraRequest) {
        if (cameraRequest == this.playlist && !cameraRequest.closed.get()) {
            final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
            final TaskHolder taskHolder = slots.get(this.currentIndex);
            if (taskHolder != null) {
                this.startSlot(cameraRequest, taskHolder, false);
                if (taskHolder.stopped && this.preload) {
                    final Iterator iterator = ListUtils.toList(FileIo.neighbors(cameraRequest.indexes, this.currentIndex)).iterator();
                    while (iterator.hasNext()) {
                        final TaskHolder neighbor = slots.get(((Number)iterator.next()).intValue());
                        if (neighbor != null) {
                            this.startSlot(cameraRequest, neighbor, false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Outside an animation, only the current slot flagged stopped is opaque and every other slot
     * drops to 0.01 alpha. The current view is raised to the top and the drag state is reset.
     */
    public final void updateAlphas() {
        if (this.animator != null) {
            return;
        }
        final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
        for (final TaskHolder taskHolder : slots.values()) {
            PlayerUtils.applyAlpha(taskHolder.view, (taskHolder.id == this.currentIndex && taskHolder.stopped) ? 1.0f : 0.01f);
        }
        final TaskHolder current = slots.get(this.currentIndex);
        if (current != null) {
            current.view.bringToFront();
        }
        this.pageOffset = 0.0f;
        this.lastDirection = 0;
    }
    
    public final void onScroll(final float offset) {
        final CameraRequest playlist = this.playlist;
        if (playlist == null) {
            return;
        }
        final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
        final TaskHolder taskHolder = slots.get(this.currentIndex);
        if (taskHolder == null) {
            return;
        }
        final View request = taskHolder.view;
        int direction;
        // A negative offset moves forward (+1), a positive one moves back (-1), and zero reuses
        // lastDirection.
        if (offset < 0.0f) {
            direction = 1;
        }
        else if (offset > 0.0f) {
            direction = -1;
        }
        else {
            direction = this.lastDirection;
        }
        final List indexes = playlist.indexes;
        int target = this.currentIndex;
        if (!indexes.isEmpty()) {
            final int position = indexes.indexOf(target);
            target = ((Number)indexes.get(Math.floorMod((position < 0 ? 0 : position) + direction, indexes.size()))).intValue();
        }
        final TaskHolder targetSlot = slots.get(target);
        // The two-view transition runs only when current and target are distinct slots, both
        // flagged stopped. In a one-index playlist the target wraps back to the current slot, so
        // only that view is shown.
        if (direction != 0 && targetSlot != null && targetSlot != taskHolder && taskHolder.stopped && targetSlot.stopped) {
            final ArrayList<TaskHolder> others = new ArrayList<>();
            for (final TaskHolder next : slots.values()) {
                if (next != taskHolder && next != targetSlot) {
                    others.add(next);
                }
            }
            for (final TaskHolder other : others) {
                PlayerUtils.applyAlpha(other.view, 0.01f);
            }
            PlayerUtils.applySlideTransition(this, request, targetSlot.view, this.transition, offset, direction);
            return;
        }
        for (final TaskHolder slot : slots.values()) {
            PlayerUtils.applyAlpha(slot.view, (slot == taskHolder && slot.stopped) ? 1.0f : 0.01f);
        }
        request.bringToFront();
    }
    
    /**
     * Ignored for a stale or closed playlist. It keeps exactly the wanted indexes: the neighbor
     * list when preload is on, otherwise just the current index. It then refreshes alphas, calls
     * onLayoutVideo and starts streams through preloadNeighbors.
     */
    public final void reloadSlots(final CameraRequest cameraRequest) {
        final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
        if (cameraRequest == this.playlist && !cameraRequest.closed.get()) {
            List neighbors;
            if (this.preload) {
                neighbors = FileIo.neighbors(cameraRequest.indexes, this.currentIndex);
            }
            else {
                neighbors = WidgetHelper.singletonListOf(this.currentIndex);
            }
            // Stale keys are gathered first, because removing from the map while iterating its
            // keySet would throw ConcurrentModificationException.
            final ArrayList<Integer> stale = new ArrayList<>();
            for (final Integer key : slots.keySet()) {
                if (!neighbors.contains(key)) {
                    stale.add(key);
                }
            }
            for (final Integer key : stale) {
                final TaskHolder value = slots.remove(key);
                // active is cleared before recycling, so isSlotReady and startSlot reject any work
                // still pending for this slot.
                value.active = false;
                this.recycleSlot(cameraRequest, value);
                this.removeView(value.view);
            }
            for (final Object item : neighbors) {
                final int index = ((Number)item).intValue();
                if (!slots.containsKey(index)) {
                    // New slots start nearly transparent and fill the layout; their views get
                    // surface-ready, resize and loss callbacks bound to the slot and playlist.
                    final ScaledTextureView scaledTextureView = new ScaledTextureView(Objects.requireNonNull(this.getContext()));
                    scaledTextureView.setAlpha(0.01f);
                    final TaskHolder taskHolder = new TaskHolder(index, scaledTextureView);
                    slots.put(index, taskHolder);
                    scaledTextureView.setOnReady(new SurfaceCallback(taskHolder, cameraRequest, this, 0));
                    scaledTextureView.setOnResized(new DayCollector(1, taskHolder, this));
                    scaledTextureView.setOnLost(new ActionTask(taskHolder, this, cameraRequest, 0));
                    this.addView(scaledTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
            this.updateAlphas();
            this.onLayoutVideo.invoke();
            this.preloadNeighbors(cameraRequest);
        }
    }
    
    public final void startSlot(final CameraRequest cameraRequest, final TaskHolder taskHolder, final boolean force) {
        // A slot opens only while the executor runs, the playlist is open, and the slot is active,
        // not started and not done. A slot with an error opens only when force is set, as navigate
        // does.
        if (!this.executor.isShutdown() && !cameraRequest.closed.get() && taskHolder.active && !taskHolder.started && !taskHolder.done && (taskHolder.error == null || force)) {
            final SurfaceHolder holder = taskHolder.view.getHolder();
            // Without a SurfaceHolder nothing happens and the slot stays unstarted.
            if (holder != null) {
                final DeferredTask retryTask = taskHolder.retryTask;
                if (retryTask != null) {
                    // A pending retry is removed, so it cannot start the slot a second time.
                    this.handler.removeCallbacks(retryTask);
                }
                taskHolder.retryTask = null;
                // The status captured here goes to both the frame task and the open task, so a
                // later recycleSlot, which raises status, leaves them holding the old value.
                final int status = taskHolder.status;
                taskHolder.started = true;
                taskHolder.error = null;
                taskHolder.view.setOnFrame(new FrameTask(this, cameraRequest, taskHolder, status));
                this.executor.execute(new OpenTask(this, cameraRequest, taskHolder, status, holder, 0));
            }
        }
    }
    
    public final HikvisionCameraStream getCurrentSession() {
        // Returns null when the current index has no slot; the slot's stream field itself may also
        // be null.
        final TaskHolder taskHolder = this.slots.get(this.currentIndex);
        if (taskHolder != null) {
            return taskHolder.stream;
        }
        return null;
    }
    
    public final ScaledTextureView getCurrentVideo() {
        final TaskHolder taskHolder = this.slots.get(this.currentIndex);
        if (taskHolder != null) {
            return taskHolder.view;
        }
        return null;
    }
    
    public final Transformer getOnError() {
        return this.onError;
    }
    
    public final Callback getOnLayoutVideo() {
        return this.onLayoutVideo;
    }
    
    public final Callback getOnReady() {
        return this.onReady;
    }
    
    public final BinaryFunction getOnSelected() {
        return this.onSelected;
    }
    
    public final void navigate(final int direction) {
        final CameraRequest playlist = this.playlist;
        if (playlist == null) {
            return;
        }
        final List indexes = playlist.indexes;
        // Ignored while animating, with fewer than two indexes, or when the target has no slot.
        if (this.animator != null || indexes.size() < 2) {
            return;
        }
        int target = this.currentIndex;
        if (!indexes.isEmpty()) {
            final int position = indexes.indexOf(target);
            target = ((Number)indexes.get(Math.floorMod((position < 0 ? 0 : position) + direction, indexes.size()))).intValue();
        }
        final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
        final TaskHolder taskHolder = slots.get(target);
        if (taskHolder == null) {
            return;
        }
        this.lastDirection = direction;
        // When both the target and the current slot are flagged stopped, it slides at once.
        // Otherwise it records pendingDirection, force-starts the target even after an error and
        // resets the view.
        if (taskHolder.stopped) {
            final TaskHolder currentSlot = slots.get(this.currentIndex);
            if (currentSlot != null && currentSlot.stopped) {
                this.pendingDirection = 0;
                this.slide(direction, true);
                return;
            }
        }
        this.pendingDirection = direction;
        this.startSlot(playlist, taskHolder, true);
        this.pageOffset = 0.0f;
        this.updateAlphas();
    }
    
    public final void release() {
        final ExecutorService executor = this.executor;
        final LinkedHashMap<Integer, TaskHolder> slots = this.slots;
        // The animation is cancelled and the playlist detached and marked closed before the slots
        // are recycled, so work that checks closed or active stops acting. The cleanup
        // DelayedAction is queued behind every recycle task on the executor.
        this.cancelAnimation();
        final CameraRequest playlist = this.playlist;
        if (playlist != null) {
            this.playlist = null;
            playlist.closed.set(true);
            // Counting down the release latch lets threads waiting on it proceed.
            playlist.releaseLatch.latch.countDown();
            final Collection<TaskHolder> holders = slots.values();
            for (final TaskHolder taskHolder : (List<TaskHolder>)ListUtils.toList(holders)) {
                taskHolder.active = false;
                this.recycleSlot(playlist, taskHolder);
                this.removeView(taskHolder.view);
            }
            slots.clear();
            if (!executor.isShutdown()) {
                executor.execute(new DelayedAction(3, playlist));
            }
        }
    }
    
    public final void recycleSlot(final CameraRequest cameraRequest, final TaskHolder taskHolder) {
        // Returns the slot to its unstarted state. It removes any retry, raises status and clears
        // every flag and the error. It also swaps in a fresh frame callback and detaches the
        // stream.
        final DeferredTask retryTask = taskHolder.retryTask;
        if (retryTask != null) {
            this.handler.removeCallbacks(retryTask);
        }
        taskHolder.retryTask = null;
        ++taskHolder.status;
        taskHolder.done = false;
        taskHolder.stopped = false;
        taskHolder.started = false;
        taskHolder.error = null;
        taskHolder.view.setOnFrame(new FontLoaderSupplier(0));
        final HikvisionCameraStream result = taskHolder.stream;
        taskHolder.stream = null;
        if (result != null) {
            // The stream is stopped and its surface refreshed on the calling thread. The
            // RunnableTask on the executor then receives the stream, which may be null, together
            // with the playlist.
            result.stop();
        }
        if (result != null) {
            result.refreshSurface();
        }
        if (!this.executor.isShutdown()) {
            this.executor.execute(new RunnableTask(0, result, cameraRequest));
        }
    }
    
    public final void setTransform(final float zoom, final float offsetX, final float offsetY, final float scale) {
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        // Only the current stream receives the crop here; the stored values are merely kept on the
        // pager.
        final HikvisionCameraStream currentSession = this.getCurrentSession();
        if (currentSession != null) {
            currentSession.setCrop(zoom, offsetX, offsetY, scale);
        }
    }
    
    public final void setOnError(final Transformer onError) {
        this.onError = onError;
    }
    
    public final void setOnLayoutVideo(final Callback onLayoutVideo) {
        this.onLayoutVideo = onLayoutVideo;
    }
    
    public final void setOnReady(final Callback onReady) {
        this.onReady = onReady;
    }
    
    public final void setOnSelected(final BinaryFunction onSelected) {
        this.onSelected = onSelected;
    }
    
    public final void setPreload(final boolean preload) {
        // A real change cancels any animation and rebuilds the slots, creating or dropping
        // neighbors.
        if (this.preload == preload) {
            return;
        }
        this.preload = preload;
        this.cancelAnimation();
        final CameraRequest playlist = this.playlist;
        if (playlist != null) {
            this.reloadSlots(playlist);
        }
    }
    
    public final void setTransition(final TransitionEffect transition) {
        if (this.transition == transition) {
            return;
        }
        // The running slide is cancelled before the effect changes, so no animation continues
        // across the switch.
        this.cancelAnimation();
        this.transition = transition;
    }
}
