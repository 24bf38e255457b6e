/*
 * Reloads the cell only if the grid still treats this state, cell and generation as current, so a
 * retry queued before the grid moved on does nothing.
 */
package unnamed;

/**
 * The delayed reload of a grid cell after a network error.
 */
public final class RetryRunnable implements PendingTask {
    public final int generation;
    public final RowHolder page;
    public final DownloadState state;
    public final ChannelCell cell;
    public final CameraGridLayout grid;

    public RetryRunnable(int generation, RowHolder page, DownloadState state, ChannelCell cell, CameraGridLayout grid) {
        this.generation = generation;
        this.page = page;
        this.state = state;
        this.cell = cell;
        this.grid = grid;
    }

    @Override
    public final void run() {
        if (grid.isCurrent(state, cell, generation)) {
            // The pending task reference and the failed flag are cleared before the reload, so the
            // cell no longer looks like it is waiting on this retry.
            cell.retryTask = null;
            cell.failed = false;
            grid.loadPicture(state, page, cell, true);
        }
    }
}
