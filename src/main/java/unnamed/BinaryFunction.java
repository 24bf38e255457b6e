/*
 * Declares a two-argument function that combines an accumulator with one element.
 */
package unnamed;

public interface BinaryFunction extends kotlin.Function {
    Object apply(Object accumulator, Object element);
}
