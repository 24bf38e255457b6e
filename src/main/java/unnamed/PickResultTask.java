/*
 * Turns the document picked for a request into text and posts it back to the UI thread. Request 42
 * lists the direct children of a picked folder tree and reads each one into a JSON object keyed by
 * display name. Every other request reads the single picked document, and request 40 must also
 * parse as a JSON array. The result goes out as a ResultNotifier on the activity's handler with
 * code 0 for request 40 and 1 otherwise. Any failure, including one file of a folder, instead
 * posts a fixed message with code 2.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.MainActivity;

/**
 * Reads what a picker returned: 40 a recorder list (a JSON array), 43 one file, 42 the files
 * directly in a folder as a JSON object of name to text. Each file is read as UTF-8, at most 4 MiB.
 */
public final class PickResultTask implements Runnable {
    public final int kind;
    public final int requestCode;
    public final MainActivity activity;
    public final Uri uri;
    public final ResultCallback callback;

    public PickResultTask(int requestCode, MainActivity activity, Uri uri, ResultCallback callback, int kind) {
        this.kind = kind;
        this.requestCode = requestCode;
        this.activity = activity;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            String text;
            // A tree URI carries no file list of its own, so its children are queried by the
            // tree's document id, asking for the id, name and MIME type columns (indexes 0, 1 and
            // 2 below).
            if (requestCode == 42) {
                String tree = DocumentsContract.getTreeDocumentId(uri);
                JSONObject files = new JSONObject();
                Cursor cursor = activity.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(uri, tree),
                        new String[]{"document_id", "_display_name", "mime_type"}, null, null, null);
                try {
                    // A null cursor yields an empty object, so an unreadable folder returns "{}"
                    // rather than failing.
                    while (cursor != null && cursor.moveToNext()) {
                        // Subfolders are skipped, so nested files are never read.
                        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(2))) continue;
                        // JSONObject.put replaces an existing key, so of two children with the
                        // same display name only the later one is kept.
                        files.put(cursor.getString(1), read(DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                text = files.toString();
            } else {
                text = read(uri);
                // Parsed only to validate; text that is not a JSON array throws here and ends in
                // the failure branch.
                if (requestCode == 40) new JSONArray(text);
            }
            activity.handler.post(new ResultNotifier(callback, text, requestCode == 40 ? 0 : 1));
        } catch (Exception e) {
            activity.handler.post(new ResultNotifier(callback, "Nie mo\u017cna otworzy\u0107 kopii konfiguracji.", 2));
        }
    }

    /**
     * Copies the stream in 8 KiB chunks and decodes the whole buffer as UTF-8 at the end. A
     * resolver that returns no stream fails the read.
     */
    private String read(Uri document) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(document)) {
            if (in == null) throw new IllegalStateException();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                // The size is checked after each chunk, so reading stops as soon as the buffered
                // total passes 4194304 bytes; a file of exactly 4 MiB is still accepted.
                if (out.size() > 4194304) throw new IllegalArgumentException("Failed requirement.");
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
