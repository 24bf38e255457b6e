/*
 * Applies a SystemBarStyle to an activity's window and keeps it, so reapply can restore it
 * together with the system UI visibility flags. applyStyle picks an insets controller by API level
 * and sets light or dark bar icons. It then writes each nullable colour or contrast setting only
 * on the API levels that support it. The constructor registers a listener on the shared uiHelper
 * state.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBarController {
    public SystemBarStyle style;
    public final SharedState uiHelper;
    public final BaseActivity windowHelper;
    public final Activity activity;
    public int defaultVisibility;
    /**
     * reapply uses this flag to choose between clearing the visibility flags and using
     * defaultVisibility.
     */
    public boolean fullscreen = false;

    public SystemBarController(BaseActivity activity, SharedState uiHelper, BaseActivity window) {
        KindedFunction listener = new KindedFunction(14, this);
        this.activity = activity;
        this.uiHelper = uiHelper;
        uiHelper.listener = listener;
        this.windowHelper = window;
        // A stable, full-screen layout lets content draw under the status bar while the insets
        // stay fixed.
        defaultVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public void applyStyle(SystemBarStyle style) {
        Window w = this.activity.getWindow();
        // Creates the decor view if it does not exist yet, before the insets controller wraps the
        // window.
        w.getDecorView();
        IvmsBackupUtils controller;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            controller = new WindowInsetsHelper(w);
        } else {
            controller = new WindowBarController(w);
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 30) {
            // Below API 30 the window must draw its own bar backgrounds with translucent bars off,
            // or the bar colours set below have no effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int statusBarIconMode = style.statusBarIconMode;
        // An icon mode of 0 leaves the icons unchanged; ordinal 0 turns light status bars off,
        // ordinal 1 turns them on, and other ordinals change nothing.
        if (statusBarIconMode != 0) {
            int mode = EnumUtil.ordinalOf(statusBarIconMode);
            if (mode != 0) {
                if (mode == 1) {
                    controller.setLightStatusBars(true);
                }
            } else {
                controller.setLightStatusBars(false);
            }
        }

        // Bar colours are skipped from API 35 on; the divider colour also needs API 28, and
        // contrast enforcement needs API 29.
        if (style.statusBarColor != null && sdk < 35) {
            w.setStatusBarColor(style.statusBarColor);
        }

        if (style.statusBarContrastEnforced != null && sdk >= 29) {
            w.setStatusBarContrastEnforced(style.statusBarContrastEnforced);
        }

        int navigationBarIconMode = style.navigationBarIconMode;
        if (navigationBarIconMode != 0) {
            int mode = EnumUtil.ordinalOf(navigationBarIconMode);
            if (mode != 0) {
                if (mode == 1) {
                    controller.setLightNavigationBars(true);
                }
            } else {
                controller.setLightNavigationBars(false);
            }
        }

        if (style.navigationBarColor != null && sdk < 35) {
            w.setNavigationBarColor(style.navigationBarColor);
        }

        if (style.navigationBarDividerColor != null && sdk >= 28 && sdk < 35) {
            w.setNavigationBarDividerColor(style.navigationBarDividerColor);
        }

        if (style.navigationBarContrastEnforced != null && sdk >= 29) {
            w.setNavigationBarContrastEnforced(style.navigationBarContrastEnforced);
        }

        // Stored last, so a style whose application throws is not kept for reapply.
        this.style = style;
    }

    public void reapply() {
        boolean fullscreen = this.fullscreen;
        Activity activity = this.activity;
        if (fullscreen) {
            // Fullscreen clears all visibility flags and passes false to setImmersiveMode before
            // the style is reapplied.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            PlayerUtils.setImmersiveMode(activity.getWindow(), false);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(defaultVisibility);
        }
        SystemBarStyle style = this.style;
        if (style != null) {
            this.applyStyle(style);
        }
    }
}
