/*
 * Runs when a cell's texture surface is ready. It always restores the view's scale, but only
 * refreshes the grid's focus layout and visible pictures for the current download session and an
 * active cell.
 */
package unnamed;

/**
 * A grid cell's surface became available: reset its scale and load the visible pictures.
 */
public final class ReadyListener implements Transformer {
    public final ScaledTextureView view;
    public final CameraGridLayout grid;
    public final ChannelCell cell;
    public final DownloadState state;

    public ReadyListener(ScaledTextureView view, CameraGridLayout grid, ChannelCell cell, DownloadState state) {
        this.view = view;
        this.grid = grid;
        this.cell = cell;
        this.state = state;
    }

    @Override
    public final Object transform(Object holder) {
        // Done for every surface, stale or not, because a new surface starts without the view's
        // earlier scale.
        view.reapplyScale();
        // A surface arriving for an old session or an inactive cell must not start loads, so it
        // stops here.
        if (state == grid.session && cell.active) {
            grid.applyFocusLayout();
            grid.loadVisiblePictures(state);
        }
        return kotlin.Unit.INSTANCE;
    }
}
