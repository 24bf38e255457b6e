/*
 * Predicate over sidecar display features that returns true for feature types 1 and 2 and false
 * for any other type.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldingFeaturePredicate extends kotlin.jvm.internal.Lambda implements Transformer {
    public static final FoldingFeaturePredicate INSTANCE = new FoldingFeaturePredicate(1);

    public final Boolean isFoldOrHinge(SidecarDisplayFeature displayFeature) {
        return displayFeature.getType() == 1 || displayFeature.getType() == 2;
    }

    @Override
    public final Object transform(Object feature) {
        // An argument that is not a SidecarDisplayFeature throws ClassCastException.
        return isFoldOrHinge((SidecarDisplayFeature) feature);
    }

    public FoldingFeaturePredicate(int arity) {
        super(arity);
    }
}
