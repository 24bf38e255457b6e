package unnamed;

/**
 * Ends a cell's fade and shows it fully once its stream has frames.
 */
public final class FadeEndTask implements Callback {
    public final CameraGridLayout host;
    public final DownloadState target;
    public final ChannelCell state;
    public final int position;
    public final RowHolder holder;

    public FadeEndTask(int position, RowHolder holder, DownloadState target, ChannelCell state, CameraGridLayout host) {
        this.host = host;
        this.target = target;
        this.state = state;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Does nothing unless the cell is still current at this position, loaded, not yet
        // revealed, and its stream has produced frames.
        if (this.host.isCurrent(this.target, this.state, this.position) && this.state.loaded && !this.state.pictureReady) {
            HikvisionCameraStream stream = this.state.stream;
            if (stream != null && stream.hasFrames()) {
                PendingTask fadeTask = this.state.frameTask;
                // A pending fade step is cancelled so it cannot change the alpha again after the
                // reveal.
                if (fadeTask != null) {
                    this.host.handler.removeCallbacks(fadeTask);
                }
                this.state.frameTask = null;
                this.state.pictureReady = true;
                this.state.view.setAlpha(1.0f);
                // The recovery listener fires only for the page currently shown.
                if (this.holder.index == this.host.currentPage) {
                    this.host.recoveredListener.invoke();
                }
                this.host.onPageReady(this.target, this.holder);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
