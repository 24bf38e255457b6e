/*
 * The host is cast according to kind. A kind-0 watcher needs a PlayerActivity and any other kind
 * needs a WidgetConfigActivity; otherwise afterTextChanged throws a ClassCastException.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.WidgetConfigActivity;

/**
 * Kind 0 hides PlayerActivity's status text while it is empty; kind 1 refilters the camera list of
 * WidgetConfigActivity. Only afterTextChanged acts.
 */
public final class TitleWatcher implements TextWatcher {
    public final Object host;
    public final int kind;

    public TitleWatcher(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0:
                ((PlayerActivity) this.host).stateText.setVisibility(s.length() == 0 ? 8 : 0);
                return;
            // Every kind other than 0 takes this branch.
            default:
                ((WidgetConfigActivity) this.host).applyFilter();
                return;
        }
    }
}
