/*
 * Base for providers that expose a Random; passes 0 to its superclass.
 */
package unnamed;

import java.util.Random;

public abstract class RandomProvider extends ProviderBase {
    public abstract Random getRandom();

    public RandomProvider() {
        super(0);
    }
}
