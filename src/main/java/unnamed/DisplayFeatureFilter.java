/*
 * Singleton lambda used as a Transformer predicate: transform casts its argument to
 * SidecarDisplayFeature and returns a Boolean that is true when the feature's rect has a nonzero
 * width or a nonzero height.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

/** Accepts display features whose bounds are not empty. */
public final class DisplayFeatureFilter extends kotlin.jvm.internal.Lambda implements Transformer {

    public static final DisplayFeatureFilter INSTANCE = new DisplayFeatureFilter(1);

    public DisplayFeatureFilter(int arity) {
        super(arity);
    }

    @Override
    public final Object transform(Object o) {
        return hasArea((SidecarDisplayFeature) o);
    }

    public final Boolean hasArea(SidecarDisplayFeature feature) {
        return feature.getRect().width() != 0 || feature.getRect().height() != 0;
    }
}
