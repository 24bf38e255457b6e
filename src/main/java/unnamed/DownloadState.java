package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * userId starts at -1, pending keeps insertion order, and cancelled is an AtomicBoolean so
 * threads can read and set it.
 */
public final class DownloadState {
    public final JSONObject json;
    public final List entries;
    public final boolean vca;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final LinkedHashSet pending;
    public final RetryPolicy loginRetry;
    public int userId = -1;
    public boolean finished;
    public Exception error;

    public DownloadState(JSONObject json, List entries, boolean vca) {
        this.json = json;
        this.entries = entries;
        this.vca = vca;
        this.pending = new LinkedHashSet();
        this.loginRetry = new RetryPolicy(2);
    }
}
