/*
 * Callbacks for when the Flutter UI starts and stops being displayed.
 */
package unnamed;

public interface ViewTeardown {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
