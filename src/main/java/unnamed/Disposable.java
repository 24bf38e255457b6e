package unnamed;

/**
 * Handle of a registration; dispose undoes it.
 */
public interface Disposable {
    void dispose();
}
