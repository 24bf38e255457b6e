/*
 * Listens to a page swap animation on a VideoPager or a CameraGridLayout. When the animation ends,
 * it either promotes the retained page at index to current or falls back to updateAlphas or
 * arrangePages. It acts only if the pager's current animator is still the one it was built with,
 * so end events from superseded animations are ignored. The cancelled flag set by
 * onAnimationCancel is read in onAnimationEnd, which Android also calls after a cancel.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Kind 0 drives a VideoPager with a CameraRequest owner; any other kind drives a CameraGridLayout
 * with a DownloadState owner.
 */
public final class SwapAnimationListener extends AnimatorListenerAdapter {
    /**
     * Set only by onAnimationCancel; a cancelled swap never promotes its page.
     */
    public boolean cancelled;
    public final int kind;
    public final FrameLayout pager;
    public final ValueAnimator animator;
    public final boolean retain;
    /**
     * Promotion requires the pager to still hold this same playlist or session object when the
     * animation ends.
     */
    public final Object owner;
    public final int index;

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Both kinds only record the cancel, and the end callback decides what happens.
        animator.getClass();
        switch (this.kind) {
            case 0:
                this.cancelled = true;
                return;
            default:
                this.cancelled = true;
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        animator.getClass();
        switch (this.kind) {
            case 0:
                {
                    VideoPager videoPager = (VideoPager) this.pager;
                    if (videoPager.animator == this.animator) {
                        // The field is cleared before any callback below runs, so no swap appears
                        // to be running.
                        videoPager.animator = null;
                        // Promotion needs no cancel, retain set, an unchanged playlist, and
                        // a started slot; anything else falls through to updateAlphas.
                        if (!cancelled && retain && (CameraRequest) owner == videoPager.playlist) {
                            TaskHolder holder = videoPager.slots.get(this.index);
                            if (holder != null && holder.started) {
                                videoPager.currentIndex = this.index;
                                // Reset to the identity crop: zoom 1, centred, no stretch, applied
                                // to the new current session.
                                videoPager.setTransform(1.0F, 0.5F, 0.5F, 1.0F);
                                BinaryFunction onSelected = videoPager.getOnSelected();
                                Integer selectedIndex = videoPager.currentIndex;
                                TaskHolder slot = videoPager.slots.get(videoPager.currentIndex);
                                // Throws if the current slot or its session is null.
                                HikvisionCameraStream session = slot.stream;
                                // onSelected receives the new index and whether the promoted
                                // slot's main stream is active; then onReady runs and reloadSlots
                                // is called with the same playlist.
                                onSelected.apply(selectedIndex, session.mainStreamActive);
                                videoPager.getOnReady().invoke();
                                videoPager.reloadSlots((CameraRequest) owner);
                                Log.i("xVMSPager",
                                        "Retained live camera promoted; buffered surfaces=" + videoPager.slots.size());
                                return;
                            }
                        }
                        // Reached when the swap was cancelled, not retained, or the playlist
                        // changed, or when the slot is missing or not started.
                        videoPager.updateAlphas();
                    }
                    return;
                }
            default:
                {
                    CameraGridLayout gridLayout = (CameraGridLayout) this.pager;
                    if (gridLayout.slideAnimator == this.animator) {
                        gridLayout.slideAnimator = null;
                        if (!cancelled && retain && (DownloadState) owner == gridLayout.session) {
                            RowHolder page = gridLayout.pages.get(this.index);
                            // A page is promoted only when allSettled holds for it; currentPage is
                            // set before rebuildPages and onSelected both use it.
                            if (page != null && page.allSettled()) {
                                gridLayout.currentPage = this.index;
                                gridLayout.rebuildPages((DownloadState) owner);
                                gridLayout.getOnSelected().transform(gridLayout.currentPage);
                                Log.i("xVMSQuadPager",
                                        "Retained quad page promoted; buffered pages=" + gridLayout.pages.size());
                                return;
                            }
                        }
                        // Same fallback cases as the video branch, handled with arrangePages.
                        gridLayout.arrangePages();
                    }
                    return;
                }
        }
    }

    public SwapAnimationListener(FrameLayout pager, ValueAnimator animator, boolean retain, Object owner, int index, int kind) {
        this.kind = kind;
        this.pager = pager;
        this.animator = animator;
        this.retain = retain;
        this.owner = owner;
        this.index = index;
    }
}
