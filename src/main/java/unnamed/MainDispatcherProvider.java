package unnamed;

/**
 * The provider of the Android main dispatcher.
 */
public final class MainDispatcherProvider {
}
