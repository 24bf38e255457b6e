package unnamed;

/**
 * Base of the random sources.
 */
public abstract class ProviderBase {
    public ProviderBase(int unused) {
    }
}
