/*
 * Marks a ValueChannel as a producer scope, adding no methods.
 */
package unnamed;

public interface ValueProducerScope extends ValueChannel {
}
