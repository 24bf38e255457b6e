package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * position starts at -1, pending keeps insertion order, and cancelled is an AtomicBoolean so
 * threads can read and set it.
 */
public final class DownloadState {
    public final JSONObject json;
    public final List entries;
    public final boolean flag;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final LinkedHashSet pending;
    public final RetryPolicy queue;
    public int position = -1;
    public boolean finished;
    public Exception error;

    public DownloadState(JSONObject jSONObject, List list, boolean z) {
        this.json = jSONObject;
        this.entries = list;
        this.flag = z;
        this.pending = new LinkedHashSet();
        this.queue = new RetryPolicy(2);
    }
}
