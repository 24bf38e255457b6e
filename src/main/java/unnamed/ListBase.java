package unnamed;

import java.util.AbstractList;

/**
 * Base of the read-only lists; subclasses give the size and the elements.
 */
public abstract class ListBase extends AbstractList {
    public ListBase(int unused) {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
