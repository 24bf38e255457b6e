/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread uses its own generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider
{
    @Override
    public final Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
