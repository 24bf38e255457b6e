/*
 * Routes the camera grid's one-argument callbacks by kind to the QuadActivity and its
 * CameraGridLayout. Drags arrive as offsets (kind 3), which record a swipe direction. Their end
 * (kind 0) either moves a page or settles back using that direction. Page changes (kind 1) update
 * the header, and errors (kind 2) are shown as a long toast. Every kind returns Unit.
 */
package unnamed;

import android.widget.Toast;

import pl.welsano.xvms_mobile.QuadActivity;

/**
 * One-argument callbacks of the grid: 0 end of a drag, 1 page selected, 2 error, 3 horizontal drag.
 */
public final class QuadCallback implements Transformer {
    public final QuadActivity activity;
    public final int kind;

    public QuadCallback(QuadActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        QuadActivity activity = this.activity;
        CameraGridLayout pager = activity.pager;
        switch (kind) {
            case 0: {
                int direction = (Integer) value;
                if (direction != 0) {
                    // A non-zero direction commits the drag and moves one page that way.
                    pager.movePage(direction);
                } else if (pager.swipeDirection != 0) {
                    // Settles a partial drag back to the current page.
                    pager.slidePages(pager.swipeDirection, false);
                }
                // A drag that started no slide (a single page, say) leaves the pages in place.
                if (pager.slideAnimator == null) {
                    // Lays the pages out directly whenever no slide animation is running.
                    pager.arrangePages();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                activity.pageIndex = (Integer) value;
                activity.showHeader();
                return kotlin.Unit.INSTANCE;
            case 2: {
                String message = ((Exception) value).getMessage();
                // An exception without a message falls back to a fixed connection error text.
                Toast.makeText(activity, message != null ? message : "Nie mo\u017cna po\u0142\u0105czy\u0107 z kamer\u0105.", Toast.LENGTH_LONG).show();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                float offset = (Float) value;
                // While a slide animation runs, drag offsets are dropped so they cannot move pages
                // under it.
                if (pager.slideAnimator == null) {
                    pager.slideOffset = offset;
                    if (offset != 0.0f) {
                        // Dragging left (negative offset) records direction 1, dragging right
                        // records -1. For example, an offset of -120 gives 1. An offset of exactly
                        // 0 keeps the previous direction, so a drag returned to its start can
                        // still settle the right way.
                        pager.swipeDirection = offset < 0.0f ? 1 : -1;
                    }
                    pager.onDragged(offset);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
