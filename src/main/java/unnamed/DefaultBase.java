/*
 * Empty abstract class that exists only so subclasses inherit from PlayerUtils.
 */
package unnamed;

public abstract class DefaultBase extends PlayerUtils {}
