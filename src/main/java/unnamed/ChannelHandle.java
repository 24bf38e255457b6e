package unnamed;

public final class ChannelHandle {
    public final Object messenger;
    public final Object name;
    public final Object codec;
    public MethodCallHandler handler;

    public ChannelHandle(Object messenger, Object name, Object codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public final void setHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    // No Dart side listens: a call from the host is answered as not implemented.
    public final void invokeMethod(String method, Object arguments, ResultCallback callback) {
        if (callback != null) callback.notImplemented();
    }
}
