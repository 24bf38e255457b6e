package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Kind 0 drives a VideoPager with a CameraRequest owner; any other kind drives a CameraGridLayout
 * with a SwitchAction owner.
 */
public final class SwapAnimationListener extends AnimatorListenerAdapter {
    public boolean cancelled;
    public final int kind;
    public final FrameLayout pager;
    public final ValueAnimator animator;
    public final boolean retain;
    public final Object owner;
    public final int index;

    @Override
    public final void onAnimationCancel(Animator animator) {
        int kind = this.kind;
        animator.getClass();
        // Both kinds only record the cancel; onAnimationEnd still runs afterwards and must then
        // skip promotion.
        switch (kind) {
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
        int kind = this.kind;
        animator.getClass();
        switch (kind) {
            case 0:
                {
                    VideoPager videoPager = (VideoPager) this.pager;
                    // Ends from an animator that has since been replaced are ignored; only the
                    // current one may clear the field and touch the pager.
                    if (videoPager.animator == this.animator) {
                        videoPager.animator = null;
                        // Promotion needs no cancel, retain set, an unchanged pending request, and
                        // a started slot; anything else falls through to updateAlphas.
                        if (!cancelled && retain && (CameraRequest) owner == videoPager.pendingRequest) {
                            TaskHolder holder = (TaskHolder) videoPager.slots.get(this.index);
                            if (holder != null && holder.started) {
                                VideoPager target = (VideoPager) this.pager;
                                int i = target.currentIndex = this.index;
                                // Reset to the identity transform: unit scale, centred pivot, full
                                // opacity, mirrored onto the session.
                                target.scale = 1.0F;
                                target.pivotX = 0.5F;
                                target.pivotY = 0.5F;
                                target.alpha = 1.0F;
                                TaskHolder selected = (TaskHolder) target.slots.get(i);
                                if (selected != null) {
                                    CameraSession session = selected.session;
                                    if (session != null) {
                                        session.applyTransform(1.0F, 0.5F, 0.5F, 1.0F);
                                    }
                                }
                                Callback2 onSelected = ((VideoPager) this.pager).getOnSelected();
                                Integer selectedIndex = ((VideoPager) this.pager).currentIndex;
                                VideoPager current = (VideoPager) this.pager;
                                Object slot = current.slots.get(current.currentIndex);
                                // These getClass calls throw if the current slot or its session is
                                // null.
                                slot.getClass();
                                CameraSession session = ((TaskHolder) slot).session;
                                session.getClass();
                                onSelected.apply(selectedIndex, session.camera);
                                ((VideoPager) this.pager).getOnReady().get();
                                ((VideoPager) this.pager).reloadSlots((CameraRequest) owner);
                                Log.i("xVMSPager",
                                        "Retained live camera promoted; buffered surfaces=" + ((VideoPager) this.pager).slots.size());
                                return;
                            }
                        }
                        ((VideoPager) this.pager).updateAlphas();
                    }
                    return;
                }
            default:
                {
                    CameraGridLayout gridLayout = (CameraGridLayout) this.pager;
                    // Same guard as kind 0: a stale animator leaves the grid untouched.
                    if (gridLayout.focusAnimator == this.animator) {
                        gridLayout.focusAnimator = null;
                        if (!cancelled && retain && (SwitchAction) owner == gridLayout.owner) {
                            RowHolder page = (RowHolder) ((CameraGridLayout) this.pager).pages.get(this.index);
                            // A page is promoted only once all its parts have settled; otherwise
                            // the pages are rearranged.
                            if (page != null && page.allSettled()) {
                                CameraGridLayout target = (CameraGridLayout) this.pager;
                                target.currentPage = this.index;
                                target.onPageReady((SwitchAction) owner);
                                ((CameraGridLayout) this.pager).getOnSelected().transform(((CameraGridLayout) this.pager).currentPage);
                                Log.i("xVMSQuadPager",
                                        "Retained quad page promoted; buffered pages=" + ((CameraGridLayout) this.pager).pages.size());
                                return;
                            }
                        }
                        ((CameraGridLayout) this.pager).arrangePages();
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
