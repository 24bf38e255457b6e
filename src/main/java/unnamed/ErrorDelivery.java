/*
 * Posted to the main thread when an OpenTask finishes. It first drops the result if
 * VideoPager.isSlotReady no longer accepts the request, slot and status that were captured
 * earlier.
 */
package unnamed;

/**
 * Main-thread result of an OpenTask. Kind 0 marks the slot open; kind 1 records the error, shows
 * it for the current slot and schedules a retry for network errors.
 */
public final class ErrorDelivery implements Runnable {
    public final VideoPager pager;
    public final CameraRequest request;
    public final TaskHolder slot;
    public final int status;
    public final Exception error;
    public final int kind;

    public ErrorDelivery(VideoPager pager, CameraRequest request, TaskHolder slot, int status, Exception error, int kind) {
        this.pager = pager;
        this.request = request;
        this.slot = slot;
        this.status = status;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoPager pager = this.pager;
        TaskHolder slot = this.slot;
        // Discards stale results, such as a slot that was reused for a different request after the
        // task started.
        if (!VideoPager.isSlotReady(request, slot, status)) {
            return;
        }
        switch (kind) {
            case 0:
                slot.done = true;
                return;
            default:
                // The slot is marked as not started and keeps the error for later display.
                slot.started = false;
                slot.error = error;
                // Only the page currently shown passes the error to onError; errors on
                // neighbouring slots are only stored.
                if (slot.id == pager.currentIndex) {
                    pager.onError.transform(error);
                }
                // Only errors that PlayerUtils.isRetryable accepts schedule a retry, which runs
                // after 3000 ms and is kept on the slot as retryTask.
                if (PlayerUtils.isRetryable(error)) {
                    slot.retryTask = new DeferredTask(pager, request, slot, status);
                    pager.handler.postDelayed(slot.retryTask, 3000L);
                }
                // Alphas are refreshed on the error path only; kind 0 returns before this line.
                pager.updateAlphas();
                return;
        }
    }
}
