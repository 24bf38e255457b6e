/*
 * Serves the restoration channel's calls. "put" stores the byte array and acknowledges it, and
 * "get" either answers at once with the built message or keeps the result to answer later.
 */
package unnamed;

public final class MethodCallDispatcher implements MethodCallHandler {
    public final int kind;
    public final Object target;

    public MethodCallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCallMessage call, ResultCallback result) {
        // target must be a RestorationChannel; a call with any other target fails on this cast.
        RestorationChannel channel = (RestorationChannel) target;
        switch (call.method) {
            case "put":
                channel.data = (byte[]) call.arguments;
                result.success(null);
                return;
            case "get":
                // enabled is set on every "get", whether it is answered at once or deferred.
                channel.enabled = true;
                // Answers now when pending is set or restoration is disabled. Otherwise the result
                // is parked in channel.listener, and another call to "get" replaces it.
                if (channel.pending || !channel.restorationEnabled) {
                    result.success(RestorationChannel.buildMessage(channel.data));
                } else {
                    channel.listener = result;
                }
                return;
            default:
                // Any other method name is answered with notImplemented.
                result.notImplemented();
        }
    }
}
