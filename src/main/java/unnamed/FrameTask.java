/*
 * For one slot, each call stops early until the slot is still ready for its request and status and
 * its stream has frames. The first call that finds a picture marks the slot as showing. If this is
 * the current slot, the call runs onReady and preloads the neighbours. A pending slide then runs
 * only once both the current and the target slot are showing; otherwise the pager's alphas are
 * updated.
 */
package unnamed;

import java.util.List;

/**
 * Runs on every frame of a pager slot until its stream shows a picture; then the slot counts as
 * stopped (showing) and the pager reveals it or finishes a waiting slide.
 */
public final class FrameTask implements Callback {
    public final VideoPager pager;
    public final CameraRequest request;
    public final TaskHolder slot;
    public final int status;

    public FrameTask(VideoPager pager, CameraRequest request, TaskHolder slot, int status) {
        this.pager = pager;
        this.request = request;
        this.slot = slot;
        this.status = status;
    }

    @Override
    public final Object invoke() {
        VideoPager pager = this.pager;
        TaskHolder slot = this.slot;
        // A slot already marked as showing is skipped, so the steps below run at most once per
        // slot.
        if (!VideoPager.isSlotReady(request, slot, status) || slot.stopped) {
            return kotlin.Unit.INSTANCE;
        }
        HikvisionCameraStream stream = slot.stream;
        if (stream == null || !stream.hasFrames()) {
            return kotlin.Unit.INSTANCE;
        }
        slot.stopped = true;
        if (slot.id == pager.currentIndex) {
            pager.onReady.invoke();
            pager.preloadNeighbors(request);
        }
        int direction = pager.pendingDirection;
        if (direction != 0 && pager.playlist != null) {
            List indexes = pager.playlist.indexes;
            int position = indexes.indexOf(pager.currentIndex);
            // The target is the playlist entry one step away from the current index, wrapping
            // around. If the current index is not in the list, position 0 is used. Example:
            // indexes [3,5,9], current 9 (position 2), direction +1 gives floorMod(3,3)=0, so the
            // target is 3.
            int target = indexes.isEmpty() ? pager.currentIndex : ((Number) indexes.get(Math.floorMod((position < 0 ? 0 : position) + direction, indexes.size()))).intValue();
            TaskHolder current = pager.slots.get(pager.currentIndex);
            TaskHolder next = pager.slots.get(target);
            // pendingDirection is cleared only when the slide can start; otherwise it stays and a
            // later frame task retries it.
            if (next != null && next.stopped && current != null && current.stopped) {
                pager.pendingDirection = 0;
                pager.slide(direction, true);
                return kotlin.Unit.INSTANCE;
            }
        }
        pager.updateAlphas();
        return kotlin.Unit.INSTANCE;
    }
}
