/*
 * Player activity that adds nothing to what PlayerActivity already does.
 */
package pl.welsano.xvms_mobile;

public final class QuadPlayerActivity extends PlayerActivity { }
