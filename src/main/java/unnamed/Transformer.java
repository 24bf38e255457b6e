/*
 * Single-method interface that maps one value to another, typed as a Kotlin Function.
 */
package unnamed;

public interface Transformer extends kotlin.Function {
    Object transform(Object value);
}
