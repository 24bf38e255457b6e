/*
 * Month calendar dialog that marks the days with recordings. The constructor builds the view tree
 * (navigation row, seven-column day grid, status line and thin progress bar) inside a scroll view
 * and an alert dialog. refresh() takes the cached day set for the current month if there is one
 * and redraws through render(). On a cache miss it shows the progress bar and submits a
 * SnapshotJob to a single-thread executor with a fresh flag. render() rebuilds the whole grid from
 * month, recordedDates and selectedDate; MonthNavigator, DayClickListener and the job are all
 * handed this instance.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecordingCalendarDialog {
    public final MonthLoader loader;
    public final LinearLayout rootLayout;
    public final TextView titleView;
    public final TextView statusView;
    public final ProgressBar progressBar;
    public final GridLayout dayGrid;
    public final Button nextButton;
    public final AlertDialog dialog;
    public final LocalDate selectedDate;
    public final PlaybackCallback callback;
    public final float density;
    public final ExecutorService executor;
    public final Handler mainHandler;
    public YearMonth month;
    /**
     * Days with recordings in the shown month; null means not yet known, which render shows as
     * "brak informacji" with every past day white.
     */
    public Set recordedDates;
    /**
     * Flag given to the most recently submitted SnapshotJob; refresh sets the old one to true
     * before replacing it.
     */
    public AtomicBoolean pendingLoad;
    /**
     * Keyed by YearMonth, holding the set of recorded days that refresh looks up.
     */
    public final LinkedHashMap dayCache;

    public RecordingCalendarDialog(Context context, LocalDate selectedDate, MonthLoader loader, PlaybackCallback callback) {
        int progressHeight;
        this.selectedDate = selectedDate;
        this.loader = loader;
        this.callback = callback;
        this.density = context.getResources().getDisplayMetrics().density;
        // A single worker thread, so month loads run one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingLoad = new AtomicBoolean(false);
        this.month = YearMonth.from(selectedDate);
        this.dayCache = new LinkedHashMap();
        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setPadding(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(8));
        this.titleView = new TextView(context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextSize(18.0f);
        this.titleView.setTextColor(Color.WHITE);
        this.dayGrid = new GridLayout(context);
        this.dayGrid.setColumnCount(7);
        this.statusView = new TextView(context);
        this.statusView.setTextSize(12.0f);
        this.statusView.setPadding(0, dpToPx(8), 0, dpToPx(8));
        this.statusView.setTextColor(Color.LTGRAY);
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setIndeterminate(true);
        // The next-month button is kept in a field because render enables it only for months
        // before the current one.
        this.nextButton = PlayerUtils.createButton(context, "›", false, new MonthNavigator(this, 0));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(PlayerUtils.createButton(context, "‹", false, new MonthNavigator(this, 1)));
        linearLayout.addView(this.titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.addView(this.nextButton);
        this.rootLayout.addView(linearLayout);
        this.rootLayout.addView(this.dayGrid);
        this.rootLayout.addView(this.statusView);
        // Height is 3 dp but at least 1 px: at density 0.3, 3 dp gives 0.9, which truncates to 0
        // and becomes 1.
        int threeDp = dpToPx(3);
        if (threeDp >= 1) {
            progressHeight = threeDp;
        } else {
            progressHeight = 1;
        }
        this.rootLayout.addView(this.progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressHeight));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(this.rootLayout);
        // Both buttons get null listeners, so as built here each one just dismisses the dialog.
        this.dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert).setTitle("Dni z nagraniami").setView(scrollView).setNeutralButton("Odśwież", null).setNegativeButton("Zamknij", null).create();
        this.dialog.setOnDismissListener(new DismissListener(1, this));
    }

    /**
     * Appends one cell in grid order; heightDp goes through dpToPx, so 42 at density 2.0 gives 84
     * px.
     */
    public static final void addGridCell(RecordingCalendarDialog calendarDialog, View view, int heightDp) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 0;
        params.height = calendarDialog.dpToPx(heightDp);
        // GridLayout.UNDEFINED lets cells fill the grid in insertion order.
        // Weight 1 with width 0 splits each row into seven equal columns.
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
        calendarDialog.dayGrid.addView(view, params);
    }

    /**
     * Truncates toward zero: 3 dp at density 1.5 is 4.5, which gives 4 px.
     */
    public final int dpToPx(int dp) {
        return (int)(dp * this.density);
    }

    /**
     * Rebuilds the grid from scratch: title, seven weekday headers, leading blanks, then one cell
     * per day. It reads recordedDates as it is and never loads data.
     */
    public final void render() {
        int i;
        Context context = this.rootLayout.getContext();
        // LLLL is the standalone full month name, here formatted for Polish.
        String format = this.month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.forLanguageTag("pl-PL")));
        this.titleView.setText(format);
        // Forward navigation stays enabled only while the shown month is earlier than the current
        // month.
        boolean canMoveForward = this.month.compareTo(YearMonth.now()) < 0;
        this.nextButton.setEnabled(canMoveForward);
        this.dayGrid.removeAllViews();
        for (String str : (List<String>) ArrayUtils.asList(new String[]{"Pn", "Wt", "Śr", "Cz", "Pt", "So", "Nd"})) {
            TextView textView = new TextView(context);
            textView.setText(str);
            textView.setTextSize(12.0f);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.GRAY);
            addGridCell(this, textView, 28);
        }
        // ISO weekdays run from Monday=1 to Sunday=7, so a month that starts on Wednesday (3) gets
        // two blank cells, matching the Monday-first header.
        int blanks = this.month.atDay(1).getDayOfWeek().getValue() - 1;
        for (i = 0; i < blanks; i++) {
            addGridCell(this, new Space(context), 42);
        }
        int lengthOfMonth = this.month.lengthOfMonth();
        for (int day = 1; day <= lengthOfMonth; day++) {
            LocalDate atDay = this.month.atDay(day);
            // A null set means unknown, not empty, so no day gets a marker then.
            boolean contains = (this.recordedDates != null) ? this.recordedDates.contains(atDay) : false;
            final boolean future = atDay.compareTo(LocalDate.now()) > 0;
            TextView dayView = new TextView(context);
            dayView.setTextSize(14.0f);
            dayView.setGravity(Gravity.CENTER);
            // Future days are dark grey, known days without recordings are grey, and recorded days
            // and all days while data is unknown are white.
            dayView.setTextColor(future ? Color.DKGRAY : this.recordedDates != null && !contains ? Color.GRAY : Color.WHITE);

            if (contains) {

                // The day number, a line break, then a dot marker.
                SpannableString spannableString = new SpannableString(day + "\n•");

                // accent colour from the playback settings, forced opaque
                int accent = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000;
                // Only the final character, the dot on the second line, takes the accent colour.
                spannableString.setSpan(new ForegroundColorSpan(accent), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dayView.setText(spannableString);
            } else {
                String output = String.valueOf(day);
                dayView.setText(output);
            }

            // The selected date gets a rounded highlight whether or not it has recordings.
            if (atDay.equals(this.selectedDate)) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(dpToPx(8));
                // translucent accent fill with an opaque accent outline
                gradientDrawable.setColor(((context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000) & 0xFFFFFF) | 0x22000000);
                // The stroke is 1 dp wide but never under 1 px.
                gradientDrawable.setStroke(Math.max(1, dpToPx(1)), context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000);
                dayView.setBackground(gradientDrawable);
            }
            // The spoken description follows the same order as the colour: future first, then
            // unknown, recorded, not recorded.
            String string = future ? "przyszły dzień" : this.recordedDates == null ? "brak informacji" : contains ? "są nagrania" : "brak nagrań";
            dayView.setContentDescription(atDay + ", " + string);
            // Future days are disabled, though each still gets a click listener.
            dayView.setEnabled(!future);
            dayView.setOnClickListener(new DayClickListener(this, atDay));
            addGridCell(this, dayView, 42);
        }
    }

    /**
     * Does nothing unless the dialog is showing and the executor still accepts work.
     */
    public final void refresh() {
        if (dialog.isShowing() && !executor.isShutdown()) {
            // Sets the flag held by the previously submitted job, then gives a fresh unset flag to
            // this load.
            pendingLoad.set(true);
            AtomicBoolean pending = new AtomicBoolean(false);
            pendingLoad = pending;
            // Captured locally so the job keeps the month requested here even if the field changes
            // later.
            YearMonth month = this.month;
            // On a cache hit the data shows at once. On a miss recordedDates becomes null, so
            // render draws the unknown state.
            recordedDates = (Set) dayCache.get(month);

            render();
            if (recordedDates != null) {
                progressBar.setVisibility(View.GONE);
                statusView.setText("• nagrania · wszystkie typy");
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            statusView.setText("Sprawdzanie nagrań w tym miesiącu…");
            // Runs on the single worker; the job gets the new flag, this dialog, the captured
            // month and 0.
            executor.execute(new SnapshotJob(pending, this, month, 0));
        }
    }
}
