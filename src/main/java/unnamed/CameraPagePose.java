/*
 * Immutable value describing how a camera page is placed and drawn: offset, scale, two rotations,
 * pivot point and alpha. A bit mask in the constructor lets callers leave any of these at a
 * default. equals, hashCode and toString compare, hash and print all eight floats.
 */
package unnamed;

public final class CameraPagePose {
    public final float offsetX;
    public final float offsetY;
    public final float scale;
    public final float rotation;
    public final float rotationY;
    public final float pivotX;
    public final float pivotY;
    public final float alpha;

    // Each set bit in defaults replaces the matching argument with its default value.
    public CameraPagePose(float x, float y, float scale, float rotation, float rotationY, float pivotX, float alpha, int defaults) {
        // Example: with defaults = 36 (bits 4 and 32 set), scale becomes 1 and pivotX 0.5, while
        // x, y, rotation, rotationY and alpha keep the passed values and pivotY is 0.85.
        x = (defaults & 1) != 0 ? 0.0F : x;
        y = (defaults & 2) != 0 ? 0.0F : y;
        scale = (defaults & 4) != 0 ? 1.0F : scale;
        rotation = (defaults & 8) != 0 ? 0.0F : rotation;
        rotationY = (defaults & 16) != 0 ? 0.0F : rotationY;
        pivotX = (defaults & 32) != 0 ? 0.5F : pivotX;
        // pivotY has no argument of its own: it is 0.85 unless bit 64 is set, which gives 0.5.
        float pivotY = (defaults & 64) == 0 ? 0.85F : 0.5F;
        alpha = (defaults & 128) != 0 ? 1.0F : alpha;
        this.offsetX = x;
        this.offsetY = y;
        this.scale = scale;
        this.rotation = rotation;
        this.rotationY = rotationY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.alpha = alpha;
    }

    public boolean equals(Object oth) {
        if (this == oth) {
            return true;
        }

        if (!(oth instanceof CameraPagePose)) { // is not the expected class
            return false;
        }

        CameraPagePose other = (CameraPagePose)oth; // convert to that class

        // Float.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0,
        // matching Float.hashCode, so equal poses always hash alike.
        if (Float.compare(this.offsetX, other.offsetX) != 0 // offset X not the same
         || Float.compare(this.offsetY, other.offsetY) != 0 // offset Y not the same
         || Float.compare(this.scale, other.scale) != 0 // scale not the same
         || Float.compare(this.rotation, other.rotation) != 0 // rotation not the same
         || Float.compare(this.rotationY, other.rotationY) != 0 // rotationY not the same
         || Float.compare(this.pivotX, other.pivotX) != 0 // pivotX not the same
         || Float.compare(this.pivotY, other.pivotY) != 0 // pivotY not the same
         || Float.compare(this.alpha, other.alpha) != 0) { // alpha not the same
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Folds the fields in declaration order as h = h * 31 + Float.hashCode(field), starting
        // from offsetX and ending with alpha; overflow wraps as ordinary int arithmetic.
        return Float.hashCode(this.alpha) + (Float.hashCode(this.pivotY) + (Float.hashCode(this.pivotX) + (Float.hashCode(this.rotationY) + (Float.hashCode(this.rotation) + (Float.hashCode(this.scale) + (Float.hashCode(this.offsetY) + Float.hashCode(this.offsetX) * 31) * 31) * 31) * 31) * 31) * 31) * 31;
    }

    public String toString() {
        // offsetX and offsetY are printed under the labels x and y, e.g. "CameraPagePose(x=0.0,
        // y=0.0, scale=1.0, ...)".
        StringBuilder builder = new StringBuilder("CameraPagePose(x=");
        builder.append(this.offsetX);
        builder.append(", y=");
        builder.append(this.offsetY);
        builder.append(", scale=");
        builder.append(this.scale);
        builder.append(", rotation=");
        builder.append(this.rotation);
        builder.append(", rotationY=");
        builder.append(this.rotationY);
        builder.append(", pivotX=");
        builder.append(this.pivotX);
        builder.append(", pivotY=");
        builder.append(this.pivotY);
        builder.append(", alpha=");
        builder.append(this.alpha);
        builder.append(')');
        return builder.toString();
    }
}
