/*
 * Each row of a list shows one font family from families: getCount and getItem read that list, and
 * getItemId is simply the position. getView builds or reuses a TextView, fills it with the family
 * label and the sample, and gives it that family's typeface. Each typeface is built the first time
 * its position is drawn and is then kept in typefaces, so scrolling back to a row reuses it.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.welsano.xvms_mobile.MainActivity;

/**
 * One row per font family: its label and the sample text drawn in that family. The family in use
 * is highlighted.
 */
public final class FontListAdapter extends BaseAdapter {
    public final List families;
    public final MainActivity activity;
    public final String selected;
    public final String sample;
    public final SparseArray typefaces = new SparseArray<>();

    public FontListAdapter(List families, MainActivity activity, String selected, String sample) {
        this.families = families;
        this.activity = activity;
        this.selected = selected;
        this.sample = sample;
    }

    @Override
    public final int getCount() {
        return families.size();
    }

    @Override
    public final Object getItem(int position) {
        return families.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SystemFontFamily family = (SystemFontFamily) families.get(position);
        // Only a recycled TextView is reused; any other recycled view is ignored and a new
        // TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Padding is 16 dp across and 8 dp down; at density 2.0 that is 32 px and 16 px.
        int pad = (int) (16 * density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextSize(18);
        view.setText(family.label + "\n" + sample);
        // The cache is keyed by position, so it assumes families keeps its order for the life of
        // this adapter.
        Typeface typeface = (Typeface) typefaces.get(position);
        if (typeface == null) {
            // A family with a file is loaded from that file at its collection index; without one,
            // the platform family is looked up by name.
            typeface = family.file != null
                    ? new Typeface.Builder(family.file).setTtcIndex(family.index).build()
                    : Typeface.create(family.family, Typeface.NORMAL);
            typefaces.put(position, typeface);
        }
        view.setTypeface(typeface);
        // A colour of 0 is transparent, so a recycled row loses an earlier highlight.
        view.setBackgroundColor(family.family.equals(selected) ? 0x3380CBC4 : 0);
        return view;
    }
}
