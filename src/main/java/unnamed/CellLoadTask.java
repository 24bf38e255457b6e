/*
 * A load runs in two passes. Kind 0 logs in if the shared DownloadState has not yet, starts the
 * stream on the holder, then posts a kind 1 copy to the grid's handler. Both passes first check
 * isCurrent, so a task that outlives its grid session, cell or generation does nothing.
 */
package unnamed;

import android.view.SurfaceHolder;

/**
 * Kind 0 (grid executor) opens the sub stream of a grid cell, logging in once per grid session;
 * kind 1 (main thread) marks the cell loaded.
 */
public final class CellLoadTask implements Runnable {
    public final CameraGridLayout grid;
    public final DownloadState state;
    public final ChannelCell cell;
    public final int generation;
    public final SurfaceHolder holder;
    public final RowHolder page;
    public final int kind;

    public CellLoadTask(CameraGridLayout grid, DownloadState state, ChannelCell cell, int generation, SurfaceHolder holder, RowHolder page, int kind) {
        this.grid = grid;
        this.state = state;
        this.cell = cell;
        this.generation = generation;
        this.holder = holder;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CameraGridLayout grid = this.grid;
        DownloadState state = this.state;
        ChannelCell cell = this.cell;
        if (!grid.isCurrent(state, cell, generation)) {
            return;
        }
        if (kind == 1) {
            cell.loading = false;
            cell.loaded = true;
            return;
        }
        HikvisionCameraStream stream = null;
        try {
            // finished makes the login happen once per state: the first task to get here logs in,
            // and later tasks reuse userId or rethrow the stored error.
            if (!state.finished) {
                try {
                    // loginRetry.execute returns a Number, which is taken as the user id.
                    state.userId = ((Number) state.loginRetry.execute(new SwitchAction(4, state.cancelled, null), new ByteEncoder(3), new SwitchAction(5, state.json, null))).intValue();
                } catch (Exception e) {
                    // a network error is not kept, so the automatic retry logs in again
                    if (PlayerUtils.isRetryable(e)) throw e;
                    state.error = e;
                }
                // Reached only when login succeeded or failed with a non-retryable error; a
                // retryable one was rethrown above, leaving finished false so a later task tries
                // again.
                state.finished = true;
            }
            if (state.error != null) {
                throw state.error;
            }
            // Checked again because the login may have taken long and the cell may have been
            // reused meanwhile.
            if (!grid.isCurrent(state, cell, generation)) {
                return;
            }
            // Tiles play the sub stream.
            stream = new HikvisionCameraStream(state.json, cell.channel, false, state.vca, state.userId, null, 0x20);
            // Added to pending and to the cell before start, so both already reference the stream
            // if start throws.
            state.pending.add(stream);
            cell.stream = stream;
            stream.start(holder);
            // The marking pass runs on the grid's handler with a null holder, which kind 1 never
            // reads.
            grid.handler.post(new CellLoadTask(grid, state, cell, generation, null, page, 1));
        } catch (Exception e) {
            // The stream is passed along possibly half-started, or null if the failure came before
            // it was created.
            grid.onLoadFailed(state, page, cell, generation, stream, e);
        } catch (LinkageError e) {
            // A LinkageError, such as a missing native library, is wrapped in an
            // IllegalStateException whose Polish message says the camera preview library is
            // missing.
            grid.onLoadFailed(state, page, cell, generation, stream, new IllegalStateException("Brak biblioteki podgl\u0105du kamery.", e));
        }
    }
}
