/*
 * An immutable value holding a zoom, an x/y position and an expansion, with equality and hashing
 * based on those four floats.
 */
package unnamed;

public final class CropParams {
    public final float expansion;
    public final float x;
    public final float y;
    public final float zoom;

    /**
     * The argument order is zoom, x, y, expansion, which differs from the order the fields are
     * declared in.
     */
    public CropParams(float zoom, float x, float y, float expansion) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.expansion = expansion;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CropParams)) {
            return false;
        }
        CropParams cropParams = (CropParams) object;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==, so
        // equality stays consistent with Float.hashCode.
        return Float.compare(this.zoom, cropParams.zoom) == 0 && Float.compare(this.x, cropParams.x) == 0 && Float.compare(this.y, cropParams.y) == 0 && Float.compare(this.expansion, cropParams.expansion) == 0;
    }

    @Override
    public final int hashCode() {
        // A fold with the multiplier 31 over the four fields, in the same order that equals
        // compares them.
        return (((((Float.hashCode(this.zoom) * 31) + Float.hashCode(this.x)) * 31) + Float.hashCode(this.y)) * 31) + Float.hashCode(this.expansion);
    }

    @Override
    public final String toString() {
        return "Crop(zoom=" + this.zoom + ", x=" + this.x + ", y=" + this.y + ", expansion=" + this.expansion + ")";
    }
}
