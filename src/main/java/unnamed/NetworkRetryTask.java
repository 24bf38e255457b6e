package unnamed;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * classId 0 handles a failed load, including retry; any other value only reports the error.
 */
public final class NetworkRetryTask implements Runnable {
    public final int classId;
    public final int attempt;
    public final CameraGridLayout owner;
    public final DownloadState request;
    public final ChannelCell state;
    public final Exception error;
    public final RowHolder snapshot;

    public NetworkRetryTask(CameraGridLayout owner, DownloadState request, ChannelCell state, int attempt, RowHolder snapshot, Exception error, int classId) {
        this.classId = classId;
        this.owner = owner;
        this.request = request;
        this.state = state;
        this.attempt = attempt;
        this.snapshot = snapshot;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        int attempt = this.attempt;
        DownloadState request = this.request;
        CameraGridLayout owner = this.owner;
        RowHolder snapshot = this.snapshot;
        Exception error = this.error;
        ChannelCell state = this.state;
        switch (classId) {
            case 0:
                // Ignored unless request, cell and attempt are still current, so failures of
                // superseded loads change nothing.
                if (owner.isCurrent(request, state, attempt)) {
                    state.loading = false;
                    state.failed = true;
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
                    // when request.position is negative.
                    if (snapshot.index == owner.currentPage) {
                        if (request.position < 0 || networkError) {
                            owner.errorListener.transform(error);
                        }
                    }
                    // Network failures are retried after a short delay.
                    if (networkError) {
                        // The retry is stored on the cell, replacing any earlier one, and runs
                        // after 3 s with the same attempt number.
                        RetryRunnable retry = new RetryRunnable(attempt, snapshot, request, state, owner);
                        state.retryTask = retry;
                        owner.handler.postDelayed(retry, 3000L);
                    }
                    // The cell is redrawn on every current failure, retried or not.
                    owner.onPageReady(request, snapshot);
                    return;
                }
                return;
            default:
                if (owner.isCurrent(request, state, attempt) && snapshot.index == owner.currentPage) {
                    owner.errorListener.transform(error);
                    return;
                }
                return;
        }
    }
}
