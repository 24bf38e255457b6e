/*
 * Fold step for a string accumulator: from an empty start, elements a then b give a, then a, b; a
 * non-String accumulator throws ClassCastException.
 */
package unnamed;

/**
 * Joins the folded elements with ", ".
 */
public final class ConcatFolder implements BinaryFunction {
    public final int kind;

    public ConcatFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object acc, Object element) {
        String text = (String) acc;
        return text.isEmpty() ? String.valueOf(element) : text + ", " + element;
    }
}
