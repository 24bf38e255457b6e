package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The playlist of a VideoPager: the recorder, its channel indexes and the stream choice. The login
 * fields are shared by its streams and touched only on the pager's executor.
 */
public final class CameraRequest {
    public final JSONObject json;
    public final List indexes;
    public final boolean main;
    public final boolean vca;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final RetryPolicy releaseLatch = new RetryPolicy(2);
    public final LinkedHashSet players = new LinkedHashSet();
    public int loginId = -1;
    public boolean loginDone;
    public Exception loginError;

    public CameraRequest(JSONObject json, List indexes, boolean main, boolean vca) {
        this.json = json;
        this.indexes = indexes;
        this.main = main;
        this.vca = vca;
    }
}
