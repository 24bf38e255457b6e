/*
 * Holds views in a SparseArray keyed by int id, plus a Channel that is asked to dispose a view by
 * id.
 */
package unnamed;

import android.util.SparseArray;

public class PrimaryViewController {
    public final SparseArray views = new SparseArray<>();
    public Channel channel;

    public interface Channel {
        void disposeView(int id);
    }
}
