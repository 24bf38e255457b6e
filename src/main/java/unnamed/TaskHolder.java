/*
 * Mutable per-task state record keyed by id and tied to a texture view; the volatile fields are
 * meant to be read across threads.
 */
package unnamed;

public final class TaskHolder {
    public Exception error;
    public volatile int status;
    public volatile boolean active;
    public volatile boolean done;
    public volatile HikvisionCameraStream stream;
    public boolean started;
    public boolean stopped;
    public DeferredTask retryTask;
    public final int id;
    public final ScaledTextureView view;
    public TaskHolder(int id, ScaledTextureView view) {
        this.id = id;
        this.view = view;
        // Starts active; the other flags start false and status starts at 0.
        this.active = true;
    }
}
