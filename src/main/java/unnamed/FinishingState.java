package unnamed;

/**
 * State of a job that is completing; a root cause means it is being cancelled.
 */
public final class FinishingState implements StateHandle {
    public final DefaultState list;
    public volatile Throwable rootCause;

    public FinishingState(DefaultState list, Throwable rootCause) {
        this.list = list;
        this.rootCause = rootCause;
    }

    public final boolean isCancelling() {
        return this.rootCause != null;
    }

    @Override
    public final boolean isActive() {
        return this.rootCause == null;
    }

    @Override
    public final DefaultState getParentHandle() {
        return this.list;
    }
}
