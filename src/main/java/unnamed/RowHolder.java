package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class RowHolder {

    public final int index;
    public final LinearLayout container;
    /**
     * Holds the label TextViews; cells holds the ChannelCell objects that allSettled checks.
     */
    public final ArrayList<TextView> labels;
    public final ArrayList<ChannelCell> cells;


    public RowHolder(int row, LinearLayout container) {
        this.index = row;
        this.container = container;
        this.labels = new ArrayList<>();
        this.cells = new ArrayList<>();
    }

    /** True when the row has cells and each of them shows a picture or has failed. */
    public final boolean allSettled() {
        // An empty row never counts as settled.
        if (cells.isEmpty()) {
            return false;
        }
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            ChannelCell item = cells.get(i);
            if (!item.pictureReady && !item.failed) {
                return false;
            }
        }
        return true;
    }
}
