/*
 * Lets the user pick the camera for one home-screen widget instance. onCreate sets a cancelled
 * result first, then builds the screen in code: a title with a cancel button, a search field, a
 * counter and a list with an empty-state label. CameraListLoader runs on a single background
 * thread, and a text watcher on the search field is attached after any saved query has been
 * restored. applyFilter narrows allCameras into filteredCameras for the adapter, and the click
 * listener receives the widget id. The search text is kept across recreation.
 */
package pl.welsano.xvms_mobile;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAction;
import unnamed.CameraAdapter;
import unnamed.CameraItem;
import unnamed.CameraListLoader;
import unnamed.EmptyList;
import unnamed.PlayerUtils;
import unnamed.StringNormalizer;
import unnamed.TitleWatcher;
import unnamed.WidgetItemClickListener;

public final class WidgetConfigActivity extends Activity {
    /**
     * Both lists start empty; applyFilter rebuilds filteredCameras from allCameras each time it
     * runs.
     */
    public List<CameraItem> allCameras = EmptyList.INSTANCE;
    public List<CameraItem> filteredCameras = EmptyList.INSTANCE;
    public CameraAdapter adapter;
    public TextView counter;
    public TextView empty;
    public EditText search;
    /**
     * Camera loading runs here off the main thread; onDestroy calls shutdownNow, which interrupts
     * a load still in progress.
     */
    public final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public static final TextView createLabel(WidgetConfigActivity activity, String text, float sizeSp) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(sizeSp);
        label.setTextColor(0xffffffff);
        return label;
    }

    public final void applyFilter() {
        String query = StringNormalizer.stripDiacritics(
                search.getText().toString()).trim().replaceAll("\\s+", " ");
        List<String> terms = new ArrayList<String>();
        // Splitting an empty query yields one empty string, which the length check drops, so an
        // empty query matches every camera.
        for (String part : query.split(" ")) if (part.length() > 0) terms.add(part);
        List<CameraItem> result = new ArrayList<CameraItem>();
        for (CameraItem camera : allCameras) {
            boolean matches = true;
            // A camera matches only when its searchText contains every term, in any order; the
            // loop keeps going after a miss, which does not change the result.
            for (String term : terms) if (!camera.searchText.contains(term)) matches = false;
            if (matches) result.add(camera);
        }
        filteredCameras = result;
        // The empty label tells apart having no cameras at all from having no matches; the list
        // shows it only when the adapter is empty.
        empty.setText(allCameras.isEmpty() ? "Dodaj rejestrator i pobierz kamery w aplikacji xVMS."
                : "Brak pasujących kamer.");
        // For example "Kamery: 3 / 12" when 3 of 12 cameras match.
        counter.setText("Kamery: " + filteredCameras.size() + " / " + allCameras.size());
        adapter.notifyDataSetChanged();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set first, so leaving the screen before a pick reports
        // cancellation.
        setResult(RESULT_CANCELED);
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid widget id there is nothing to configure, so the activity closes at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; }
        getWindow().setStatusBarColor(0xff000000);
        getWindow().setNavigationBarColor(0xff000000);
        // The window resizes for the soft keyboard, so the list shrinks instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(8));
        root.setBackgroundColor(0xff000000);
        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(createLabel(this, "Kamera widżetu", 22), new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(PlayerUtils.createButton(this, "Anuluj", false, new ActivityAction(2, this)));
        root.addView(top);
        search = new EditText(this);
        search.setHint("Szukaj...");
        search.setTextColor(0xffffffff);
        search.setHintTextColor(0xff888888);
        search.setSingleLine(true);
        search.setPadding(dpToPx(10), dpToPx(12), dpToPx(10), dpToPx(12));
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setContentDescription("Szukaj kamery lub rejestratora");
        String savedQuery = savedInstanceState != null ? savedInstanceState.getString("query") : null;
        // The saved query is restored before the text watcher is attached, so restoring it does
        // not run the watcher.
        search.setText(savedQuery != null ? savedQuery : "");
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.topMargin = dpToPx(12);
        root.addView(search, searchParams);
        // The counter and the empty label show a loading text until the first applyFilter replaces
        // it.
        counter = createLabel(this, "Wczytywanie kamer…", 12);
        counter.setTextColor(0xff888888);
        counter.setPadding(dpToPx(4), dpToPx(8), 0, dpToPx(8));
        root.addView(counter);
        FrameLayout listContainer = new FrameLayout(this);
        ListView list = new ListView(this);
        list.setDivider(new ColorDrawable(0xff202020));
        list.setDividerHeight(dpToPx(1));
        empty = createLabel(this, "Wczytywanie kamer…", 16);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(0xff888888);
        empty.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        listContainer.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listContainer.addView(empty, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        adapter = new CameraAdapter(this);
        list.setAdapter(adapter);
        // The listener gets the widget id so that a click can be tied to this widget instance.
        list.setOnItemClickListener(new WidgetItemClickListener(this, appWidgetId));
        search.addTextChangedListener(new TitleWatcher(this, 1));
        // Zero height with weight 1 lets the list fill whatever height the header, search field
        // and counter leave.
        root.addView(listContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Loading starts only after the content view is set, so the views it may update already
        // exist.
        executor.execute(new CameraListLoader(this, 0));
    }

    @Override public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        // The search text is saved so that onCreate can restore it after recreation.
        outState.putString("query", search.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
