package unnamed;

/**
 * State of a job that has not completed. getParentHandle gives its node list, or null.
 */
public interface StateHandle {
    boolean isActive();

    DefaultState getParentHandle();
}
