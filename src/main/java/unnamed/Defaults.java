/*
 * Keeps the singleton default scheme and default provider together as static constants.
 */
package unnamed;

public abstract class Defaults {

    public static final DefaultProvider DEFAULT_PROVIDER;

    public static final DefaultScheme DEFAULT_SCHEME;

    static {
        DEFAULT_SCHEME = DefaultScheme.INSTANCE;
        DEFAULT_PROVIDER = DefaultProvider.INSTANCE;
    }
}
