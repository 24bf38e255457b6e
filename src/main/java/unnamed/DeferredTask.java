/*
 * ErrorDelivery posts this with a delay after a retryable error. It restarts the slot only if
 * VideoPager.isSlotReady still accepts the request, slot and status captured when the retry was
 * scheduled.
 */
package unnamed;

/**
 * The delayed retry of a pager slot after a network error.
 */
public final class DeferredTask implements Runnable {
    public final VideoPager pager;
    public final CameraRequest request;
    public final TaskHolder slot;
    public final int status;

    public DeferredTask(VideoPager pager, CameraRequest request, TaskHolder slot, int status) {
        this.pager = pager;
        this.request = request;
        this.slot = slot;
        this.status = status;
    }

    @Override
    public final void run() {
        if (VideoPager.isSlotReady(request, slot, status)) {
            // Clears the pending-retry reference first, so the slot no longer points at this task
            // once the restart begins.
            slot.retryTask = null;
            pager.startSlot(request, slot, true);
        }
    }
}
