package unnamed;

/**
 * Work on a live stream: 0 releases it, 1 is its periodic tick, which re-asserts the overlay
 * settings and a pending crop.
 */
public final class PreviewTask implements Runnable {
    public final Object target;
    public final int kind;

    public PreviewTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((HikvisionCameraStream) target).release();
                return;
            default:
                ((HikvisionCameraStream) target).applyVca();
                return;
        }
    }
}
