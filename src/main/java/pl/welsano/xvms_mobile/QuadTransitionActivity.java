/*
 * Quad grid activity that adds nothing to what QuadActivity already does.
 */
package pl.welsano.xvms_mobile;

public final class QuadTransitionActivity extends QuadActivity { }
