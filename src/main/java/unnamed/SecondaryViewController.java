/*
 * Adds nothing to PrimaryViewController; it is a separate subclass with the same behaviour.
 */
package unnamed;

public final class SecondaryViewController extends PrimaryViewController {
}
