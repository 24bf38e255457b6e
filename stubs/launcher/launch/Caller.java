// Plays the Flutter UI's side of the method channel (not in this repository): delivers one call to the handler
// that MainActivity registered and waits on the main looper for the answer. Used by the start and by the tests.
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import unnamed.MethodCallMessage;
import unnamed.ResultCallback;
import unnamed.WidgetHelper;

public final class Caller implements ResultCallback {
    public volatile String kind;
    public Object value;
    public String code;
    public String message;

    @Override
    public void success(Object result) {
        value = result;
        kind = "success";
    }

    @Override
    public void error(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        kind = "error";
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }

    public static Caller call(String method, Object arguments) {
        return send(method, arguments).await(20_000);
    }

    /** Delivers the call without waiting: for a picker, whose answer comes after the user acts. */
    public static Caller send(String method, Object arguments) {
        Caller answer = new Caller();
        WidgetHelper.channelHandle.handler.onMethodCall(new MethodCallMessage(method, arguments), answer);
        return answer;
    }

    // Pumps the main looper while the answer is pending; the device clock moves on with real time.
    public Caller await(long millis) {
        long start = System.currentTimeMillis(), last = start;
        while (kind == null && last - start < millis) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return this;
    }

    @Override
    public String toString() {
        if (kind == null) return "(no answer yet)";
        if (kind.equals("error")) return "error " + code + ": " + message;
        if (kind.equals("notImplemented")) return "not implemented";
        return "success " + show(value);
    }

    static String show(Object v) {
        if (v == null) return "null";
        if (v instanceof byte[]) return "<" + ((byte[]) v).length + " bytes>";
        if (v instanceof String) return JSONObject.quote((String) v);
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<?, ?> e = it.next();
                sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(": ").append(show(e.getValue()));
                if (it.hasNext()) sb.append(", ");
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            sb.append('[');
            for (Iterator<?> it = ((List<?>) v).iterator(); it.hasNext(); ) {
                sb.append(show(it.next()));
                if (it.hasNext()) sb.append(", ");
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }
}
