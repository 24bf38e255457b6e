/*
 * Rebuilds the save Ticket from the launching intent and quits when it is missing or saving is
 * disabled. If storage permission is already held, it schedules the save at once. Otherwise it
 * asks for WRITE_EXTERNAL_STORAGE and schedules only after a grant, then closes itself.
 */
package pl.welsano.xvms_mobile;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.Ticket;
import unnamed.WidgetUtil;

/** Requests storage permission from a visible activity for later widget saves. */
public final class WidgetSavePermissionActivity extends Activity {

    /**
     * Lets onRequestPermissionsResult ignore results that belong to any other request.
     */
    private static final int REQUEST_CODE = 89;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ticket request = WidgetUtil.parseWidgetIntent(getIntent());
        if (request == null || !WidgetUtil.isSaveEnabled(this, request)) {
            finish();
            return;
        }
        if (WidgetUtil.hasStoragePermission(this)) {
            WidgetUtil.scheduleSave(this, request);
            finish();
            return;
        }

        // Asks only on first creation. After a recreation such as a rotation, the earlier request
        // is still open and its result still arrives in onRequestPermissionsResult.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) return;
        // An empty result array, as from an interrupted request, counts as a refusal.
        Integer firstResult = grantResults.length == 0 ? null : grantResults[0];
        if (firstResult == null || firstResult != PackageManager.PERMISSION_GRANTED) {
            // A refusal shows a short toast and schedules nothing.
            Toast.makeText(this, "Brak zgody na zapis zdjęć.", Toast.LENGTH_SHORT).show();
        } else {
            // The ticket is parsed again from the intent, which also survives recreation, since no
            // field holds it.
            Ticket request = WidgetUtil.parseWidgetIntent(getIntent());
            if (request != null) {
                WidgetUtil.scheduleSave(this, request);
            }
        }
        finish();
    }
}
