// The host's documents provider for a folder picked in the start (the system's document picker is not here): a
// tree of this machine's files whose document ids are absolute paths; it lists a folder and opens a file to read.
package launch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Extends ContentProvider rather than DocumentsProvider: query lists the children of the URI's
 * document id, ignoring selection and order, and openFile always opens read-only whatever mode is
 * asked.
 */
public final class FolderProvider extends ContentProvider {
    public static final String AUTHORITY = "launch.folder";

    public static Uri tree(File folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = new File(DocumentsContract.getDocumentId(uri)).listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        for (File file : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case Document.COLUMN_DOCUMENT_ID:
                        row[i] = file.getPath();
                        break;
                    case Document.COLUMN_DISPLAY_NAME:
                        row[i] = file.getName();
                        break;
                    case Document.COLUMN_MIME_TYPE:
                        // Every file gets one generic MIME type, not one derived from its
                        // extension.
                        row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                        break;
                    default:
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
