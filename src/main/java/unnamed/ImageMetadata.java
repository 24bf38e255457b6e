package unnamed;

/**
 * Size of a decoded image: the raw size, the size after rotation, and the rotation in degrees.
 */
public final class ImageMetadata {
    public int rawWidth;
    public int rawHeight;
    public int width;
    public int height;
    public int rotation;
}
