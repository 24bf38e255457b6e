package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class RowHolder {

    public final int index;
    public final LinearLayout container;
    /**
     * Holds the label TextViews; views holds the ChannelCell objects that allSettled checks.
     */
    public final ArrayList<TextView> holders;
    public final ArrayList<ChannelCell> views;


    public RowHolder(int row, LinearLayout container) {
        this.index = row;
        this.container = container;
        this.holders = new ArrayList<>();
        this.views = new ArrayList<>();
    }

    /** True when the row has cells and each of them shows a picture or has failed. */
    public final boolean allSettled() {
        ArrayList<ChannelCell> holders = this.views;
        // An empty row never counts as settled.
        if (holders.isEmpty()) {
            return false;
        }
        int size = holders.size();
        for (int i = 0; i < size; i++) {
            ChannelCell item = holders.get(i);
            if (!item.pictureReady && !item.failed) {
                return false;
            }
        }
        return true;
    }
}
