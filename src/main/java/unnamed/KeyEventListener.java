/*
 * Callback contract that receives a key event together with a OnceKeyEventCallback.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent keyEvent, OnceKeyEventCallback onceKeyEventCallback);
}
