/*
 * Shows a session's camera entries as swipeable pages of four cells each, in two rows of two. Each
 * page is a vertical LinearLayout stacked inside this FrameLayout, and every page except the
 * current one is kept at 0.01 alpha. rebuildPages keeps only the page indices that
 * IvmsBackupUtils.getSegmentIndices returns around currentPage, and it creates or removes page
 * views to match. loadPicture queues each cell's load on a single-thread executor, and onPageReady
 * and onLoadFailed feed results back on the main thread. The session identity and a per-cell
 * generation counter, checked by isCurrent, separate stale results from live ones. Page changes
 * wait in pendingSwipe until the target page has settled and then animate through slidePages.
 * focusChannel zooms one cell to fill the view through focusProgress and applyFocusLayout.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.welsano.xvms_mobile.QuadActivity;

public final class CameraGridLayout extends FrameLayout {

    public static final int DEFAULT_PAGE = 0;


    /**
     * Cell loads, stream releases and the final teardown of a session run one at a time here, in
     * the order they are submitted; loadPicture, releaseChannel and closeSession queue nothing
     * once it is shut down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Main-looper handler, used to cancel a cell's pending frame and retry tasks and to post
     * load-failure recovery back to the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null when no session is open; closeSession sets it to null. Methods copy it into a local
     * first and compare passed-in states with it by identity, so work from a replaced session is
     * dropped; volatile makes a change visible across threads.
     */
    public volatile DownloadState session;

    /**
     * Maps page index to its holder; it only holds indices from the latest getSegmentIndices call,
     * and insertion order drives iteration.
     */
    public final LinkedHashMap<Integer, RowHolder> pages = new LinkedHashMap<>();

    /**
     * When true, neighbouring pages are built and loaded ahead and movePage waits for the target
     * page to settle; when false, movePage jumps straight to the new page by rebuilding.
     */
    public boolean preloadAdjacent = true;

    /**
     * NONE gives a zero-length slide, SLIDE a base time of 200 ms, and any other style 240 ms; the
     * style is also passed on to PlayerUtils.applySlideTransition.
     */
    public TransitionEffect transitionStyle = TransitionEffect.SLIDE;

    public int currentPage = DEFAULT_PAGE;

    /**
     * Horizontal offset of the drag or slide in progress; a slide starts from it only when its
     * target page has settled, and arrangePages resets it to 0.
     */
    public float slideOffset = 0.0f;

    /**
     * Page offset of the change in progress, 0 when idle; onDragged falls back to it when the drag
     * offset is exactly 0.
     */
    public int swipeDirection = 0;

    /**
     * Offset of a page change that waits for its target page's cells to settle; onPageReady starts
     * the slide once they have, and cancelAnimations drops it.
     */
    public int pendingSwipe = 0;
    /**
     * Non-null while a page slide runs; movePage, arrangePages and focusChannel do nothing until
     * cancelAnimations clears it.
     */
    public ValueAnimator slideAnimator;


    /**
     * Channel number of the zoomed cell, or null when the grid is not focused; getFocusing tests
     * only this.
     */
    public Integer focusedChannel = null;

    public boolean labelsVisible = true;
    /**
     * Called with the new page index after movePage jumps without preloading and after
     * focusChannel.
     */
    public Transformer selectedListener = new ByteEncoder(2);

    public Transformer errorListener = new ByteEncoder(3);

    public Callback recoveredListener = new FontLoaderSupplier(5);

    /**
     * Zoom amount, from 0 for the plain grid to 1 for the focused cell filling the view.
     */
    public float focusProgress = 0.0f;
    public ValueAnimator focusAnimator;

    /**
     * Completion callback of the running focus animation; releaseFocus takes and runs it, and
     * closeSession drops it without running it.
     */
    public Callback focusCallback;

    public CameraGridLayout(QuadActivity activity) {
        super(activity);
        // Zoomed and sliding page containers are clipped to this view's bounds.
        setClipChildren(true);
        setClipToPadding(true);
    }

    public final void movePage(int offset) {
        DownloadState downloadState = session;
        // No session, a focused cell or a running slide blocks paging.
        if (downloadState == null || getFocusing() || slideAnimator != null) {
            return;
        }

        // each page shows up to four cameras
        int totalPages = (downloadState.entries.size() + 3) / 4;
        // With fewer than two pages there is nothing to switch to; for example, 5 entries give (5
        // + 3) / 4 = 2 pages.
        if (totalPages < 2) {
            return;
        }

        int currentPage = this.currentPage;
        int pageCount = (downloadState.entries.size() + 3) / 4;
        // The index wraps in both directions: from page 0 with offset -1 and 3 pages, ((0 - 1) % 3
        // + 3) % 3 = 2.
        int newPage = pageCount == 0 ? 0 : (((currentPage + offset) % pageCount) + pageCount) % pageCount;

        // Without preloading, the new page is built on the spot with no animation.
        if (!preloadAdjacent) {
            this.currentPage = newPage;
            pendingSwipe = 0;
            rebuildPages(downloadState);
            selectedListener.transform(this.currentPage);
            return;
        }

        // A target page that getSegmentIndices did not keep is not in the map, so the move is
        // ignored.
        RowHolder rowHolder = pages.get(newPage);
        if (rowHolder == null) {
            return;
        }

        swipeDirection = offset;
        // A page whose cells have all settled can slide in right away.
        if (rowHolder.allSettled()) {
            pendingSwipe = 0;
            slidePages(offset, true);
            return;
        }

        // Otherwise the offset is kept and the target page's cells start loading; onPageReady
        // starts the slide once they settle.
        pendingSwipe = offset;
        Iterator<ChannelCell> iterator = rowHolder.cells.iterator();
        while (iterator.hasNext()) {
            loadPicture(downloadState, rowHolder, iterator.next(), false);
        }
        arrangePages();
    }

    public final void slidePages(int offset, boolean animate) {
        long duration;
        DownloadState downloadState = session;
        if (downloadState == null) {
            return;
        }

        int currentPage = this.currentPage;
        int pageCount = (downloadState.entries.size() + 3) / 4;
        int newPage = pageCount == 0 ? 0 : (((currentPage + offset) % pageCount) + pageCount) % pageCount;
        // Offset 1 ends at -width, so the current page leaves to the left; without animation the
        // pages return to 0.
        float endValue = animate ? (float) -offset * getWidth() : 0.0f;

        RowHolder targetPage = pages.get(newPage);
        // A drag that is already under way continues from where it is, but only when the target
        // page is ready to be shown.
        float startValue = targetPage != null && targetPage.allSettled() ? slideOffset : 0.0f;

        swipeDirection = offset;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        // Stored before starting so that paging, focusing and arrangePages hold off until the
        // slide is over or cancelAnimations clears it.
        slideAnimator = valueAnimator;

        if (transitionStyle == TransitionEffect.NONE) {
            duration = 0L;
        } else {
            float baseDuration = transitionStyle == TransitionEffect.SLIDE ? 200 : 240;
            int width = getWidth();
            // The time scales with the distance still to travel, never below 35% of the base time,
            // and a width under 1 counts as 1 to avoid dividing by zero. With SLIDE and width
            // 1000, a 500-pixel distance gives 0.5 × 200 = 100 ms, and a 100-pixel distance gives
            // 0.35 × 200 = 70 ms.
            float fraction = FileIo.clamp(Math.abs(endValue - startValue) / (width < 1 ? 1 : width), 0.35f, 1.0f);
            duration = (long) (fraction * baseDuration);
        }

        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new AnimationUpdateListener(this, 1));
        valueAnimator.addListener(new SwapAnimationListener(this, valueAnimator, animate, downloadState, newPage, 1));
        valueAnimator.start();
    }

    public final void animateFocus(float targetValue, Callback callback) {
        // A running focus animation is cleared from the field and cancelled before the new one
        // starts.
        ValueAnimator previous = focusAnimator;
        focusAnimator = null;
        if (previous != null) {
            previous.cancel();
        }
        focusCallback = callback;
        // Starts from the current progress, so reversing halfway, as unfocus does, continues from
        // the present zoom for 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(focusProgress, targetValue);
        focusAnimator = animator;
        animator.setDuration(300L);
        animator.setInterpolator(new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f));
        animator.addUpdateListener(new AnimationUpdateListener(this, 0));
        animator.addListener(new FocusAnimatorListener(this, animator, callback));
        animator.start();
    }

    public final void applyFocusLayout() {
        // Only the current page is zoomed; nothing changes if no cell there shows focusedChannel
        // or if either view has not been laid out yet.
        RowHolder rowHolder = pages.get(currentPage);
        if (rowHolder == null) {
            return;
        }
        LinearLayout linearLayout = rowHolder.container;
        ChannelCell focusedCell = null;
        Iterator<ChannelCell> iterator = rowHolder.cells.iterator();
        while (true) {
            if (iterator.hasNext()) {
                ChannelCell next = iterator.next();
                if (focusedChannel != null && next.channel == focusedChannel.intValue()) {
                    focusedCell = next;
                    break;
                }
            } else {
                break;
            }
        }
        if (focusedCell == null) {
            return;
        }

        ScaledTextureView scaledTextureView = focusedCell.view;
        if (getWidth() <= 0 || getHeight() <= 0 || scaledTextureView.getWidth() <= 0 || scaledTextureView.getHeight() <= 0) {
            return;
        }

        Rect rect = new Rect(0, 0, scaledTextureView.getWidth(), scaledTextureView.getHeight());
        // The cell's rectangle is turned into container coordinates and then divided by this
        // view's size, which the MATCH_PARENT container shares.
        linearLayout.offsetDescendantRectToMyCoords(scaledTextureView, rect);
        float width = getWidth();
        float height = getHeight();
        float left = rect.left / width;
        float top = rect.top / height;
        float cellWidth = rect.width() / width;
        float cellHeight = rect.height() / height;
        // The cell's bounds as fractions of this view: left, top for the position and cellWidth,
        // cellHeight for the size.
        float progress = focusProgress;

        // the cell's relative bounds must all be finite
        List coordinates = ArrayUtils.asList(new Float[]{left, top, cellWidth, cellHeight});
        if (!coordinates.isEmpty()) {
            Iterator coordinateIterator = coordinates.iterator();
            while (coordinateIterator.hasNext()) {
                // The negated comparison also rejects NaN, because every comparison with NaN is
                // false.
                if (!(Math.abs(((Number) coordinateIterator.next()).floatValue()) <= Float.MAX_VALUE)) {
                    Logger.failedRequirement("Failed requirement.");
                    return;
                }
            }
        }
        // A zero-sized cell would make 1/cellWidth infinite.
        if (cellWidth <= 0.0f || cellHeight <= 0.0f) {
            Logger.failedRequirement("Failed requirement.");
            return;
        }

        // A NaN or infinite progress counts as 0; any other value is clamped to 0..1.
        float clampedProgress = Float.isFinite(progress) ? FileIo.clamp(progress, 0.0f, 1.0f) : 0.0f;
        // The scale grows from 1 to 1/cellWidth. A cell half the view wide ends at scale 2.
        float growthX = ((1.0f / cellWidth) - 1.0f) * clampedProgress;
        float scaleX = 1.0f + growthX;
        float growthY = ((1.0f / cellHeight) - 1.0f) * clampedProgress;
        float scaleY = 1.0f + growthY;
        float remaining = 1.0f - clampedProgress;
        // The translation moves the cell's left edge from left to 0. With left 0.5 and scale 2 at
        // progress 1, it is -1.0 × width; at progress 0 it is 0.
        float translationX = (left * remaining) - (left * scaleX);
        float translationY = (remaining * top) - (top * scaleY);
        // A top-left pivot keeps the scale from moving the container's origin, which the
        // translation formula assumes.
        linearLayout.setPivotX(0.0f);
        linearLayout.setPivotY(0.0f);
        linearLayout.setScaleX(scaleX);
        linearLayout.setScaleY(scaleY);
        // The fractions are converted back to pixels of this view.
        linearLayout.setTranslationX(translationX * getWidth());
        linearLayout.setTranslationY(translationY * getHeight());

        // stretch the focused picture towards a 16:9 frame covering the whole view
        float maxStretch = Math.max(getWidth() / 16.0f, getHeight() / 9.0f);
        // fullStretchX holds the full horizontal factor; stretchX blends it in by
        // focusProgress. For a 1600×1000 view, maxStretch is 111.1, giving factors of 1.11
        // horizontally and 1.0 vertically.
        float fullStretchX = (16.0f * maxStretch) / getWidth();
        float stretchX = (1.0f + ((fullStretchX - 1.0f) * focusProgress));
        float fullStretchY = (maxStretch * 9.0f) / getHeight();
        float stretchY = (1.0f + ((fullStretchY - 1.0f) * focusProgress));
        scaledTextureView.applyScale(scaledTextureView.getWidth() * stretchX, scaledTextureView.getHeight() * stretchY);
    }

    public final void onDragged(float offset) {
        DownloadState session = this.session;
        if (session == null) {
            return;
        }

        RowHolder currentPage = pages.get(this.currentPage);
        if (currentPage == null) {
            return;
        }

        // A drag to the left (negative offset) brings in the next page (+1), and a drag to the
        // right brings in the previous one (-1).
        int direction = offset < 0.0f ? 1 : offset > 0.0f ? -1 : swipeDirection;

        LinkedHashMap<Integer, RowHolder> pages = this.pages;
        int currentPageIndex = this.currentPage;
        int pageCount = (session.entries.size() + 3) / 4;
        int page = pageCount == 0 ? 0 : (((currentPageIndex + direction) % pageCount) + pageCount) % pageCount;
        RowHolder targetPage = pages.get(page);

        // The target equals the current page when there is only one page; in all these cases only
        // the current page stays visible.
        if (direction == 0 || targetPage == null || targetPage == currentPage || !targetPage.allSettled()) {
            Collection<RowHolder> allPages = pages.values();
            for (RowHolder row : allPages) {
                PlayerUtils.applyAlpha(row.container, row == currentPage ? 1.0f : 0.01f);
            }
            // The current page is moved only when it is not already the topmost child.
            if (indexOfChild(currentPage.container) != getChildCount() - 1) {
                currentPage.container.bringToFront();
                return;
            }
            return;
        }

        // Every page except the current and target ones is hidden, and
        // PlayerUtils.applySlideTransition places the pair for this offset.
        Collection<RowHolder> allPages = pages.values();
        ArrayList others = new ArrayList();
        for (RowHolder row : allPages) {
            if (row != currentPage && row != targetPage) {
                others.add(row);
            }
        }

        Iterator it = others.iterator();
        while (it.hasNext()) {
            PlayerUtils.applyAlpha(((RowHolder) it.next()).container, 0.01f);
        }
        PlayerUtils.applySlideTransition(this, currentPage.container, targetPage.container, transitionStyle, offset, direction);
    }

    public final void arrangePages() {
        // Page alpha and order are left alone while a slide animates.
        if (slideAnimator != null) {
            return;
        }
        LinkedHashMap<Integer, RowHolder> pages = this.pages;
        Collection<RowHolder> allPages = pages.values();
        for (RowHolder row : allPages) {
            PlayerUtils.applyAlpha(row.container, row.index == currentPage ? 1.0f : 0.01f);
        }
        RowHolder currentPage = pages.get(this.currentPage);
        if (currentPage != null) {
            currentPage.container.bringToFront();
        }
        // The drag state is reset and the focus zoom reapplied to the page now on top.
        slideOffset = 0.0f;
        swipeDirection = 0;
        applyFocusLayout();
    }

    public final void rebuildPages(DownloadState session) {
        // Calls for a replaced or cancelled session are ignored.
        if (session != this.session || session.cancelled.get()) {
            return;
        }

        // Neighbouring pages are kept only when preloading is on and no cell is focused.
        boolean preloadSegments = preloadAdjacent && !getFocusing();
        List segmentIndices = IvmsBackupUtils.getSegmentIndices(currentPage, session.entries.size(), preloadSegments);

        // Stale keys are collected first, because removing map entries while iterating keySet
        // would throw ConcurrentModificationException.
        ArrayList staleKeys = new ArrayList();
        for (Integer key : pages.keySet()) {
            if (!segmentIndices.contains(key)) {
                staleKeys.add(key);
            }
        }

        Iterator staleIterator = staleKeys.iterator();
        while (staleIterator.hasNext()) {
            // The key came from the map, so remove returns its holder.
            RowHolder rowHolder = Objects.requireNonNull(pages.remove((Integer) staleIterator.next()));
            Iterator<ChannelCell> it = rowHolder.cells.iterator();
            while (it.hasNext()) {
                ChannelCell channelCell = it.next();
                // The cell is marked inactive before its release so that loads still in flight
                // fail isCurrent.
                channelCell.active = false;
                releaseChannel(session, channelCell);
            }
            removeView(rowHolder.container);
        }

        Iterator indexIterator = segmentIndices.iterator();
        while (indexIterator.hasNext()) {
            int page = ((Number) indexIterator.next()).intValue();
            // Pages that already exist are kept as they are; only missing indices are built.
            if (!pages.containsKey(page)) {

                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(Color.BLACK);

                RowHolder rowHolder = new RowHolder(page, linearLayout);
                int row = 0;

                // two rows of two cells each
                while (row < 2) {
                    LinearLayout rowLayout = new LinearLayout(getContext());
                    int column = 0;

                    while (column < 2) {
                        // Entries fill pages row by row; page 1, row 1, column 0 gives 2 + 4 + 0 =
                        // 6, the seventh entry.
                        int entryIndex = (row * 2) + (page * 4) + column;
                        List entries = session.entries;
                        Pair cameraEntry;
                        // Slots past the last entry get no video view, only a placeholder label.
                        if (entryIndex >= 0) {
                            cameraEntry = entries.size() > entryIndex ? (Pair) entries.get(entryIndex) : null;
                        } else {
                            cameraEntry = null;
                        }

                        FrameLayout frameLayout = new FrameLayout(getContext());
                        frameLayout.setBackgroundColor(Color.BLACK);

                        if (cameraEntry != null) {
                            ScaledTextureView scaledTextureView = new ScaledTextureView(Objects.requireNonNull(getContext()));
                            // The view starts almost invisible, the same alpha releaseChannel
                            // resets it to.
                            scaledTextureView.setAlpha(0.01f);

                            // The entry's first value is the channel number; its second is the
                            // label text.
                            int channel = ((Number) cameraEntry.first).intValue();
                            ChannelCell channelCell = new ChannelCell(channel, scaledTextureView);

                            rowHolder.cells.add(channelCell);

                            // Each callback is tied to this cell and this session.
                            scaledTextureView.setOnReady(new ReadyListener(scaledTextureView, this, channelCell, session));
                            scaledTextureView.setOnResized(new SurfaceCallback(scaledTextureView, this, channelCell, 1));
                            scaledTextureView.setOnLost(new ActionTask(channelCell, this, session, 1));

                            frameLayout.addView(scaledTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        }

                        TextView textView = new TextView(getContext());
                        String label;
                        // The fixed placeholder text is used when the slot has no entry or the
                        // entry's label is null.
                        if (cameraEntry == null || (label = (String) cameraEntry.second) == null) {
                            label = "Brak kamery";
                        }
                        textView.setText(label);
                        textView.setTextSize(12.0f);
                        textView.setTextColor(Color.WHITE);
                        // The padding is given in dp; at density 2 it is 20 px on the sides and 8
                        // px on the top and bottom.
                        float density = textView.getResources().getDisplayMetrics().density;
                        textView.setPadding((int) (10.0f * density), (int) (4.0f * density), (int) (10.0f * density), (int) (4.0f * density));
                        textView.setBackgroundColor(1140850688);
                        // A new label follows the current labelsVisible setting, so pages built
                        // after setLabelsVisible still match it.
                        textView.setVisibility(labelsVisible ? View.VISIBLE : View.GONE);
                        rowHolder.labels.add(textView);
                        // Labels sit along the bottom of each cell.
                        frameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

                        // A width of 0 with weight 1 splits each row equally between its two
                        // cells, and 1-pixel margins leave thin gaps between them.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        layoutParams.setMargins(1, 1, 1, 1);
                        rowLayout.addView(frameLayout, layoutParams);
                        column++;
                    }

                    // Both rows share the page height equally.
                    linearLayout.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                    row++;
                }

                // The page stays hidden until arrangePages decides whether it is the current one.
                linearLayout.setAlpha(0.01f);
                addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                pages.put(page, rowHolder);
            }
        }

        // Visibility is settled first, then loading starts for the visible cells.
        arrangePages();
        loadVisiblePictures(session);
    }

    public final void loadVisiblePictures(DownloadState session) {
        RowHolder currentPage;
        // Nothing loads for a stale or cancelled session or while the current page has not been
        // built.
        if (session != this.session || session.cancelled.get() || (currentPage = pages.get(this.currentPage)) == null) {
            return;
        }

        Iterator<ChannelCell> currentCells = currentPage.cells.iterator();
        while (currentCells.hasNext()) {
            loadPicture(session, currentPage, currentCells.next(), false);
        }

        // Neighbouring pages start loading only after every cell on the current page has settled,
        // so the visible page comes first.
        if (currentPage.allSettled() && preloadAdjacent && !getFocusing()) {
            List segmentIndices = IvmsBackupUtils.getSegmentIndices(this.currentPage, session.entries.size(), true);

            Iterator indexIterator = ListUtils.toList(segmentIndices).iterator();
            while (indexIterator.hasNext()) {
                RowHolder rowHolder = pages.get(((Number) indexIterator.next()).intValue());
                if (rowHolder != null) {
                    Iterator<ChannelCell> cells = rowHolder.cells.iterator();
                    while (cells.hasNext()) {
                        loadPicture(session, rowHolder, cells.next(), false);
                    }
                }
            }
        }
    }

    public final void loadPicture(DownloadState downloadState, RowHolder rowHolder, ChannelCell channelCell, boolean force) {
        // Nothing is queued once the executor is shut down or the session is cancelled, nor for a
        // released cell, one already loading or one that has failed.
        if (executor.isShutdown() || downloadState.cancelled.get() || !channelCell.active || channelCell.loading || channelCell.failed) {
            return;
        }
        // A loaded cell is reloaded only when force is true.
        if (channelCell.loaded && !force) {
            return;
        }

        ScaledTextureView scaledTextureView = channelCell.view;
        SurfaceHolder holder = scaledTextureView.getHolder();
        // A cell whose view has no surface holder yet is skipped.
        if (holder == null) {
            return;
        }

        // Any pending frame task from an earlier load is cancelled first.
        PendingTask pendingTask = channelCell.frameTask;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        channelCell.frameTask = null;

        // The generation captured here lets the load's results be matched against the cell;
        // releaseChannel increments it, which makes older results stale.
        int generation = channelCell.generation;
        channelCell.loading = true;
        scaledTextureView.setOnFrame(new FadeEndTask(generation, rowHolder, downloadState, channelCell, this));

        // The load itself runs on the executor, off the main thread.
        executor.execute(new CellLoadTask(this, downloadState, channelCell, generation, holder, rowHolder, 0));
    }

    public final void onPageReady(DownloadState state, RowHolder page) {
        // Results from a replaced session are ignored.
        if (state == session) {
            if (page.index == currentPage) {
                loadVisiblePictures(state);
            }

            int pending = pendingSwipe;
            if (pending != 0) {
                int currentPageIndex = currentPage;
                int pageCount = (state.entries.size() + 3) / 4;
                int targetPage = pageCount == 0 ? 0 : (((currentPageIndex + pending) % pageCount) + pageCount) % pageCount;

                // The waiting slide starts only when the page that became ready is its target, has
                // settled, and no slide is running; from page 2 with pending 1 and 3 pages, the
                // target is page 0.
                if (page.index == targetPage && page.allSettled() && slideAnimator == null) {
                    int direction = pendingSwipe;
                    pendingSwipe = 0;
                    slidePages(direction, true);
                    return;
                }
            }
            // Otherwise a drag in progress is laid out again with its offset, so a target page
            // that has just settled can show.
            if (swipeDirection != 0) {
                onDragged(slideOffset);
            }
        }
    }

    public final void onLoadFailed(DownloadState state, RowHolder page, ChannelCell cell, int generation, HikvisionCameraStream stream, Exception exception) {
        // The failed stream is released and removed from the pending set; it is detached from the
        // cell only if the cell still holds that same stream.
        if (stream != null) {
            stream.release();
        }
        LinkedHashSet pending = state.pending;
        IvmsBackupUtils.asMutableCollection(pending);
        pending.remove(stream);
        if (cell.stream == stream) {
            cell.stream = null;
        }
        // Recovery is handed to the main thread, carrying the generation so it can be checked
        // there.
        handler.post(new NetworkRetryTask(this, state, cell, generation, page, exception, 0));
    }

    public final boolean focusChannel(int channel, boolean animate, Callback callback) {
        DownloadState state = this.session;
        // Focus changes are refused while any animation, drag or waiting swipe is active.
        if (state != null && slideAnimator == null && focusAnimator == null && swipeDirection == 0 && pendingSwipe == 0) {
            int idx = 0;
            // Linear search for the channel's position in the entries; idx ends at -1 when the
            // channel is absent.
            Iterator it = state.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    idx = -1;
                    break;
                }
                if (((Number) ((Pair) it.next()).first).intValue() == channel) {
                    break;
                }
                idx++;
            }
            if (idx < 0) {
                return false;
            }
            Integer previous = focusedChannel;
            boolean firstFocus = previous == null;
            // When the focus moves to a different channel, every cell's scale is reapplied.
            if (previous == null || previous.intValue() != channel) {
                Iterable<RowHolder> allPages = pages.values();
                for (RowHolder row : allPages) {
                    for (ChannelCell cell : row.cells) {
                        cell.view.reapplyScale();
                    }
                }
            }

            focusedChannel = channel;
            // Four entries per page, so entry index 5 is on page 1.
            int page = idx / 4;
            currentPage = page;
            // Only the first focus starts the zoom from the plain grid; moving the focus to
            // another channel keeps the current progress.
            if (firstFocus) {
                focusProgress = 0.0f;
            }
            rebuildPages(state);
            selectedListener.transform(page);
            // Without animation, the zoom jumps to 1, is applied at once, and the callback runs
            // before returning.
            if (!animate) {
                focusProgress = 1.0f;
                applyFocusLayout();
                post(new DelayedAction(9, this));
                callback.invoke();
                return true;
            }
            animateFocus(1.0f, callback);
            return true;
        }
        return false;
    }

    public final void unfocus(boolean animate, Callback callback) {
        // When nothing is focused, the callback runs at once.
        if (!getFocusing()) {
            callback.invoke();
            return;
        }

        SwitchAction switchAction = new SwitchAction(3, this, callback);
        // Without animation or without a session, the focus animation is cancelled and the switch
        // action runs directly; otherwise it runs when the zoom returns to 0.
        if (!animate || session == null) {
            ValueAnimator valueAnimator = focusAnimator;
            focusAnimator = null;
            focusCallback = null;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            switchAction.invoke();
            return;
        }

        animateFocus(0.0f, switchAction);
    }

    public final void releaseFocus() {
        // The callback is taken and cleared first, so it runs at most once.
        Callback callback = focusCallback;
        focusCallback = null;
        ValueAnimator valueAnimator = focusAnimator;
        focusAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // A grid that is still focused snaps to full zoom; cancelAnimations then calls
        // arrangePages, which applies it.
        if (getFocusing()) {
            focusProgress = 1.0f;
        }
        cancelAnimations();

        Iterable<RowHolder> allPages = pages.values();
        for (RowHolder row : allPages) {
            for (ChannelCell cell : row.cells) {
                // Each cell's task is posted to its own view's message queue.
                cell.view.post(new RunnableTask(7, cell, this));
            }
        }

        if (callback != null) {
            callback.invoke();
        }
    }

    public final void cancelAnimations() {
        // The slide animator is cleared before arrangePages, which would otherwise return early.
        pendingSwipe = 0;
        ValueAnimator valueAnimator = slideAnimator;
        slideAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        arrangePages();
    }

    public final boolean getFocusReady() {
        RowHolder row = pages.get(currentPage);
        if (row != null) {
            ArrayList list = row.cells;
            Object focused = null;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object candidate = it.next();
                if (focusedChannel != null && ((ChannelCell) candidate).channel == focusedChannel.intValue()) {
                    focused = candidate;
                    break;
                }
            }
            ChannelCell cell = (ChannelCell) focused;
            // True only when the focused cell on the current page has a picture and the whole page
            // has settled.
            return cell != null && cell.pictureReady && row.allSettled();
        }
        return false;
    }

    public final boolean getFocusPictureReady() {
        RowHolder row = pages.get(currentPage);
        if (row != null) {
            ArrayList list = row.cells;
            if (list != null) {
                Object focused = null;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object candidate = it.next();
                    if (focusedChannel != null && ((ChannelCell) candidate).channel == focusedChannel.intValue()) {
                        focused = candidate;
                        break;
                    }
                }
                ChannelCell cell = (ChannelCell) focused;
                // Unlike getFocusReady, this checks only the focused cell's picture, not the rest
                // of the page.
                return cell != null && cell.pictureReady;
            }
        }
        return false;
    }

    public final void setLabelsVisible(boolean visible) {
        // Stored so that pages built later use the same visibility.
        labelsVisible = visible;
        Iterable<RowHolder> allPages = pages.values();
        for (RowHolder row : allPages) {
            Iterator<TextView> it = row.labels.iterator();
            while (it.hasNext()) {
                it.next().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void setOnSelected(Transformer listener) {
        Objects.requireNonNull(listener);
        selectedListener = listener;
    }

    public final void setOnError(Transformer listener) {
        Objects.requireNonNull(listener);
        errorListener = listener;
    }

    public final void setOnRecovered(Callback listener) {
        Objects.requireNonNull(listener);
        recoveredListener = listener;
    }

    public final void closeSession() {
        // The focus callback is dropped without running, unlike in releaseFocus.
        focusCallback = null;
        ValueAnimator valueAnimator = focusAnimator;
        focusAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (getFocusing()) {
            focusProgress = 1.0f;
        }
        cancelAnimations();
        DownloadState downloadState = session;
        if (downloadState != null) {
            // The session is cleared and marked cancelled before the cells are released, so
            // isCurrent rejects every result still in flight.
            session = null;
            downloadState.cancelled.set(true);
            // Releases any thread waiting on the session's login-retry latch.
            downloadState.loginRetry.latch.countDown();
            Iterator<RowHolder> it = ListUtils.toList(pages.values()).iterator();
            while (it.hasNext()) {
                RowHolder page = it.next();
                Iterator<ChannelCell> cells = page.cells.iterator();
                while (cells.hasNext()) {
                    ChannelCell channelCell = cells.next();
                    // Each cell is marked inactive before release, as in rebuildPages.
                    channelCell.active = false;
                    releaseChannel(downloadState, channelCell);
                }
                removeView(page.container);
            }
            pages.clear();
            if (!executor.isShutdown()) {
                // The final teardown of the session is queued behind work already on the executor.
                executor.execute(new DelayedAction(8, downloadState));
            }
        }
    }

    public final void releaseChannel(DownloadState state, ChannelCell cell) {
        // Pending frame and retry tasks are cancelled so that none runs for the released cell.
        PendingTask frameTask = cell.frameTask;
        if (frameTask != null) {
            handler.removeCallbacks(frameTask);
        }
        cell.frameTask = null;
        PendingTask retryTask = cell.retryTask;
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        cell.retryTask = null;
        // a new generation makes results of earlier loads stale
        cell.generation++;
        cell.loading = false;
        cell.failed = false;
        cell.pictureReady = false;
        cell.loaded = false;
        // The frame callback is replaced and the view dimmed again, so a later load starts from
        // the same state as a new cell.
        cell.view.setOnFrame(new FontLoaderSupplier(5));
        cell.view.setAlpha(0.01f);

        // The stream is detached from the cell before it is stopped.
        HikvisionCameraStream stream = cell.stream;
        cell.stream = null;
        if (stream != null) {
            stream.stop();
        }
        if (stream != null) {
            stream.refreshSurface();
        }
        if (!executor.isShutdown()) {
            // The rest of the cleanup runs on the executor, after loads queued earlier; the stream
            // passed may be null.
            executor.execute(new RunnableTask(9, stream, state));
        }
    }

    public final boolean isCurrent(DownloadState downloadState, ChannelCell channelCell, int generation) {
        // A result counts only while its session is live and its cell keeps the same generation; a
        // load started at generation 3 is discarded once releaseChannel moves the cell to 4.
        return downloadState == session && !downloadState.cancelled.get() && channelCell.active && channelCell.generation == generation;
    }

    public final Integer getFocusedChannel() {
        return focusedChannel;
    }

    public final boolean getFocusing() {
        return focusedChannel != null;
    }

    public final Transformer getOnSelected() {
        return selectedListener;
    }

    public final Transformer getOnError() {
        return errorListener;
    }

    public final Callback getOnRecovered() {
        return recoveredListener;
    }

}
