/*
 * Reports the activity flag it was built with, has no parent handle, and prints as Empty{Active}
 * or Empty{New}.
 */
package unnamed;

/**
 * State of a job that has no nodes yet.
 */
public final class Sentinel implements StateHandle {
    public final boolean active;

    public Sentinel(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final DefaultState getParentHandle() {
        // Null because this state has no node list yet.
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }
}
