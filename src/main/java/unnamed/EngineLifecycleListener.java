/*
 * A listener interface with two no-argument callbacks, release and onAttach.
 */
package unnamed;

public interface EngineLifecycleListener {
    void release();

    void onAttach();
}
