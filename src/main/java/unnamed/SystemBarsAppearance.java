package unnamed;

import android.view.WindowInsetsController;

public abstract class SystemBarsAppearance {
   // 8 is APPEARANCE_LIGHT_STATUS_BARS.
   public static void clearLightStatusBars(WindowInsetsController controller) {
      // Value 0 under mask 8 clears only the light status bar bit.
      controller.setSystemBarsAppearance(0, 8);
   }

   public static void setLightStatusBars(WindowInsetsController controller) {
      controller.setSystemBarsAppearance(8, 8);
   }

   // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS.
   public static void setLightNavigationBars(WindowInsetsController controller) {
      controller.setSystemBarsAppearance(16, 16);
   }

   /**
    * Value 0 under mask 16 turns light navigation bars off.
    */
   public static void clearLightNavigationBars(WindowInsetsController controller) {
      controller.setSystemBarsAppearance(0, 16);
   }
}
