package unnamed;

/**
 * Mutable state of one task. Only the volatile fields are published between threads without
 * further synchronisation.
 */
public final class TaskHolder {
    public Exception error;
    public volatile int status;
    public volatile boolean active;
    public volatile boolean done;
    public volatile HikvisionCameraStream result;
    public boolean started;
    public boolean stopped;
    public DeferredTask listener;
    public final int id;
    public final ScaledTextureView request;
    public TaskHolder(int id, ScaledTextureView request) {
        this.id = id;
        this.request = request;
        // A holder counts as active from the moment it is constructed.
        this.active = true;
    }
}
