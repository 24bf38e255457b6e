/*
 * Handles one channel call and answers through the given ResultCallback.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCallMessage call, ResultCallback result);
}
