/*
 * A MessageChannel subtype that adds no methods of its own.
 */
package unnamed;

public interface FlutterBinding extends MessageChannel {
}
