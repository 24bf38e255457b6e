/*
 * Reveals a camera cell once its stream has frames. The pending frame task is cancelled, the cell
 * is marked ready and its view made opaque, and then the grid is told the page is ready.
 */
package unnamed;

public final class FadeEndTask implements Callback {
    public final CameraGridLayout host;
    public final DownloadState session;
    public final ChannelCell cell;
    public final int generation;
    public final RowHolder page;

    public FadeEndTask(int generation, RowHolder page, DownloadState session, ChannelCell cell, CameraGridLayout host) {
        this.host = host;
        this.session = session;
        this.cell = cell;
        this.generation = generation;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        // Does nothing unless the cell is still current for this generation, loaded, not yet
        // revealed, and its stream has produced frames.
        if (this.host.isCurrent(this.session, this.cell, this.generation) && this.cell.loaded && !this.cell.pictureReady) {
            HikvisionCameraStream stream = this.cell.stream;
            if (stream != null && stream.hasFrames()) {
                PendingTask fadeTask = this.cell.frameTask;
                if (fadeTask != null) {
                    // Cancelling the posted task and clearing the field keep it from running again
                    // after the reveal.
                    this.host.handler.removeCallbacks(fadeTask);
                }
                this.cell.frameTask = null;
                this.cell.pictureReady = true;
                this.cell.view.setAlpha(1.0f);
                // The recovered listener fires only for the page being shown; onPageReady runs for
                // any page.
                if (this.page.index == this.host.currentPage) {
                    this.host.recoveredListener.invoke();
                }
                this.host.onPageReady(this.session, this.page);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
