/*
 * Exposes a predicate over sidecar display features through the Transformer interface and a shared
 * INSTANCE. transform casts each argument and returns the Boolean from isInvalidFold, where true
 * marks a feature to reject.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldFeatureFilter extends kotlin.jvm.internal.Lambda implements Transformer {
    public static final FoldFeatureFilter INSTANCE = new FoldFeatureFilter(1);

    // true for anything that is not a fold with a non-empty bounding rectangle
    public final Boolean isInvalidFold(SidecarDisplayFeature sidecarDisplayFeature) {
        return sidecarDisplayFeature.getType() != 1 || sidecarDisplayFeature.getRect().width() == 0 || sidecarDisplayFeature.getRect().height() == 0;
    }

    @Override
    public final Object transform(Object feature) {
        return isInvalidFold((SidecarDisplayFeature) feature);
    }

    /**
     * The arity is handed to the Kotlin Lambda base; INSTANCE uses 1, matching transform's single
     * argument.
     */
    public FoldFeatureFilter(int arity) {
        super(arity);
    }
}
