/*
 * Declares CameraGridFallbackLayout, an empty final subclass of CameraViewBase that adds no
 * members.
 */
package unnamed;

public final class CameraGridFallbackLayout extends CameraViewBase {

}
