package unnamed;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class RowHolder {

    public final int index;
    public final LinearLayout container;
    /**
     * Holds RowItem objects; allSettled casts each element to that type.
     */
    public final ArrayList holders;
    public final ArrayList views;


    public RowHolder(int row, LinearLayout container) {
        this.index = row;
        this.container = container;
        this.holders = new ArrayList<>();
        this.views = new ArrayList<>();
    }

    /** True when the row has items and each of them is completed or dismissed. */
    public final boolean allSettled() {
        ArrayList holders = this.holders;
        // An empty row never counts as settled.
        if (holders.isEmpty()) {
            return false;
        }
        int size = holders.size();
        for (int i = 0; i < size; i++) {
            RowItem item = (RowItem) holders.get(i);
            if (!item.completed && !item.dismissed) {
                return false;
            }
        }
        return true;
    }
}
