/*
 * Holds callbacks for pending file and font picks and runs background work on a two-thread pool.
 * onActivityResult answers the file-pick callback for request codes 40, 42 and 43, and passes a
 * returned URI to a PickResultTask on the pool. onDestroy fails any callback still waiting with
 * the code "CANCELLED", dismisses the active dialog and shuts the pool down. launchTask queues a
 * MethodTask on the same pool.
 */
package pl.welsano.xvms_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ArrayUtils;
import unnamed.BaseActivity;
import unnamed.MethodCallMessage;
import unnamed.MethodTask;
import unnamed.PickResultTask;
import unnamed.Callback;
import unnamed.ResultCallback;

public final class MainActivity extends BaseActivity {
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ResultCallback filePickCallback;
    public ResultCallback fontPickCallback;
    public AlertDialog activeDialog;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ArrayUtils.asList(new Integer[]{40, 42, 43})
                .contains(requestCode) && filePickCallback != null) {
            // The field is cleared before the callback is answered, so each pick is answered once,
            // and a later result with no pending callback is ignored.
            ResultCallback callback = filePickCallback;
            filePickCallback = null;
            // Anything other than RESULT_OK with a URI, including cancel, is answered with
            // success(null).
            if (resultCode == RESULT_OK && (data == null ? null : data.getData()) != null) {
                Uri uri = data.getData();
                // The URI is handled off the main thread, and the request code goes with it to
                // PickResultTask.
                executor.execute(new PickResultTask(requestCode, this, uri, callback, 1));
            } else {
                callback.success(null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Pending callers get an error instead of being left waiting. Both fields are cleared
        // after they are answered.
        if (fontPickCallback != null) {
            fontPickCallback.error("CANCELLED", "Wybór czcionki przerwany.", null);
        }
        fontPickCallback = null;
        Dialog dialog = activeDialog;
        if (dialog != null) dialog.dismiss();
        activeDialog = null;
        if (filePickCallback != null) {
            filePickCallback.error("CANCELLED", "Wybór pliku przerwany.", null);
        }
        filePickCallback = null;
        // shutdown lets queued tasks finish but refuses new ones, so launchTask cannot queue work
        // after this point.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Static, with the activity passed in explicitly. The producer, message and callback run
     * together in one MethodTask on the activity's pool.
     */
    public static final void launchTask(MainActivity mainActivity, MethodCallMessage methodCallMessage, ResultCallback resultCallback, Callback producer) {
        mainActivity.executor.execute(new MethodTask(producer, mainActivity, methodCallMessage, resultCallback, 1));
    }
}
