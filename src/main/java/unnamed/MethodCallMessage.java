/*
 * Holds a channel call's method name and arguments; argument(key) reads one named value when the
 * arguments are a Map or a JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCallMessage {
    public static MethodCallMessage defaultInstance;
    public final String method;
    public final Object arguments;
    public Object handle;
    public Object callHandler;

    public MethodCallMessage(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public MethodCallMessage(int kind) {
        this.method = null;
        // This constructor leaves both method and arguments null.
        this.arguments = null;
    }

    public final Object argument(String key) {
        if (arguments == null) return null;
        if (arguments instanceof Map) return ((Map) arguments).get(key);
        // opt returns null for a missing key instead of throwing.
        if (arguments instanceof JSONObject) return ((JSONObject) arguments).opt(key);
        // Any other argument type, such as a List, throws ClassCastException.
        throw new ClassCastException();
    }
}
