package unnamed;

/**
 * Sending side of a channel. tryResume sends without waiting: Unit, or a Failure once closed.
 */
public interface ValueChannel {
    Object tryResume(Object element);
}
