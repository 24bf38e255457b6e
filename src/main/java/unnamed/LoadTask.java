/*
 * One class serves as two jobs, and each constructor sets only the fields its job reads, leaving
 * the rest null, false or zero. run checks the cancel flag, stops playback on the controller, then
 * searches, posting either the ranges as PostedTask kind 1 or the caught exception as kind 2.
 * invoke returns a two-entry map holding the recorders text and a flag saying whether that text
 * came from an import file.
 */
package unnamed;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import pl.welsano.xvms_mobile.MainActivity;
import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Loads event ranges for a date and posts the result, or the failure, to the activity's handler.
 * As the "load" job (second constructor) it answers the recorder list.
 */
public final class LoadTask implements Runnable, Callback {
    public final AtomicBoolean cancelled;
    public final LocalDate date;
    public final int flags;
    public final EventSearchParams criteria;
    public final PlaybackController owner;
    public final int requestId;
    public final PlaybackActivity activity;
    public final MainActivity main;
    public final boolean importTransfer;

    public LoadTask(MainActivity main, boolean importTransfer) {
        this.main = main;
        this.importTransfer = importTransfer;
        this.cancelled = null;
        this.owner = null;
        this.date = null;
        this.criteria = null;
        this.activity = null;
        this.requestId = 0;
        this.flags = 0;
    }

    public LoadTask(AtomicBoolean cancelled, PlaybackController controller, LocalDate date, EventSearchParams params, PlaybackActivity activity, int requestId, int flags) {
        this.main = null;
        this.importTransfer = false;
        this.cancelled = cancelled;
        this.owner = controller;
        this.date = date;
        this.criteria = params;
        this.activity = activity;
        this.requestId = requestId;
        this.flags = flags;
    }

    @Override
    public final void run() {
        AtomicBoolean cancelled = this.cancelled;
        PlaybackController owner = this.owner;
        LocalDate date = this.date;
        EventSearchParams criteria = this.criteria;
        PlaybackActivity activity = this.activity;
        // The handler is read outside the try block, so an activity that is not set throws to the
        // caller instead of being posted as a failure.
        Handler handler = activity.handler;
        int requestId = this.requestId;
        int flags = this.flags;
        try {
            // The flag is checked once before any work. Cancelling after this point is left to
            // findEventRanges, which receives the same flag.
            if (cancelled.get()) {
                return;
            }
            // Playback is stopped before the search. If stopping throws, that failure is posted in
            // the same way as a search failure.
            owner.stopPlayback();
            ArrayList ranges = owner.findEventRanges(date, cancelled, criteria);
            handler.post(new PostedTask(requestId, activity, owner, ranges, flags, 1));
        } catch (Exception ex) {
            PostedTask action = new PostedTask(requestId, activity, owner, ex, cancelled, 2);
            handler.post(action);
        }
    }

    /**
     * The import file's text when the app was started for an import transfer and the file is
     * there, else the stored list; importTransfer tells which one it is.
     */
    @Override
    public final Object invoke() {
        try {
            // The import file is looked up in the app's external files directory. If
            // getExternalFilesDir returns null, the File is built from the name alone.
            File file = new File(main.getExternalFilesDir(null), "xvms-import.json");
            // True only when an import was requested and the file exists as a regular file; in
            // every other case the stored configuration is loaded.
            boolean transfer = importTransfer && file.isFile();
            String recorders;
            if (transfer) {
                byte[] bytes;
                try (FileInputStream in = new FileInputStream(file)) {
                    // Reads at most 4194305 bytes, one more than the 4194304-byte limit, so a file
                    // that is too long is detected without reading all of it.
                    bytes = in.readNBytes(4194305);
                }
                // A file over the limit raises IllegalArgumentException, which the outer catch
                // rethrows.
                if (bytes.length > 4194304) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                recorders = new String(bytes, StandardCharsets.UTF_8);
                // The text is parsed only to validate it. Malformed JSON throws JSONException, and
                // the parsed array is not kept.
                new JSONArray(recorders);
            } else {
                recorders = RecorderConfigManager.INSTANCE.loadStoredConfig(main);
            }
            // For example, a valid import yields recorders set to the file's text and
            // importTransfer set to true.
            return MapUtils.mapOf(new Pair("recorders", recorders), new Pair("importTransfer", transfer));
        } catch (Exception e) {
            // Checked exceptions such as IOException and JSONException are rethrown unwrapped,
            // because invoke declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
