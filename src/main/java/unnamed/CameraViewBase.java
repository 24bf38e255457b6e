package unnamed;

/**
 * Base of CameraGridFallbackLayout; it holds nothing.
 */
public abstract class CameraViewBase {
}
