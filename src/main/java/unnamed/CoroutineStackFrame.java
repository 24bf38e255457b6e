/*
 * A frame in a chain of suspended calls that can return its caller's frame.
 */
package unnamed;

public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();
}
