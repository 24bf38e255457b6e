/*
 * Mutable bag of system bar settings. The boxed colour and contrast fields can be null, unlike the
 * two int icon modes.
 */
package unnamed;

public final class SystemBarStyle {
    public int statusBarIconMode;
    public int navigationBarIconMode;
    public Integer statusBarColor;
    public Integer navigationBarColor;
    public Integer navigationBarDividerColor;
    public Boolean statusBarContrastEnforced;
    public Boolean navigationBarContrastEnforced;
}
