package unnamed;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * kind 0 handles a failed load, including retry; any other value only reports the error.
 */
public final class NetworkRetryTask implements Runnable {
    public final int kind;
    public final int generation;
    public final CameraGridLayout owner;
    public final DownloadState session;
    public final ChannelCell cell;
    public final Exception error;
    public final RowHolder page;

    public NetworkRetryTask(CameraGridLayout owner, DownloadState session, ChannelCell cell, int generation, RowHolder page, Exception error, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
        this.cell = cell;
        this.generation = generation;
        this.page = page;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int generation = this.generation;
        DownloadState session = this.session;
        CameraGridLayout owner = this.owner;
        RowHolder page = this.page;
        Exception error = this.error;
        ChannelCell cell = this.cell;
        switch (kind) {
            case 0:
                // Ignored unless session, cell and generation are still current, so failures of
                // superseded loads change nothing.
                if (owner.isCurrent(session, cell, generation)) {
                    cell.loading = false;
                    cell.failed = true;
                    boolean networkError = false;
                    if (error instanceof IllegalStateWithCode) {
                        int errorCode = ((IllegalStateWithCode) error).errorCode;
                        // Error codes 7 to 10 count as network errors, as do socket, timeout and
                        // unknown-host exceptions.
                        networkError = 7 <= errorCode && errorCode < 11;
                    }
                    if (error instanceof SocketException || error instanceof SocketTimeoutException
                            || error instanceof UnknownHostException) {
                        networkError = true;
                    }
                    // Errors are reported only for the page on screen; non-network errors only
                    // when session.userId is negative.
                    if (page.index == owner.currentPage) {
                        if (session.userId < 0 || networkError) {
                            owner.errorListener.transform(error);
                        }
                    }
                    // Network failures are retried after a short delay.
                    if (networkError) {
                        // The retry is stored on the cell, replacing any earlier one, and runs
                        // after 3 s with the same generation number.
                        RetryRunnable retry = new RetryRunnable(generation, page, session, cell, owner);
                        cell.retryTask = retry;
                        owner.handler.postDelayed(retry, 3000L);
                    }
                    // The cell is redrawn on every current failure, retried or not.
                    owner.onPageReady(session, page);
                    return;
                }
                return;
            default:
                if (owner.isCurrent(session, cell, generation) && page.index == owner.currentPage) {
                    owner.errorListener.transform(error);
                    return;
                }
                return;
        }
    }
}
