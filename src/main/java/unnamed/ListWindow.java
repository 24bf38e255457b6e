/*
 * A view over a range of another ListBase: index i reads source index offset + i, and subList
 * returns a narrower view over the same source.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class ListWindow extends ListBase implements RandomAccess {
    public final ListBase source;
    public final int size;
    public final int offset;

    public ListWindow(ListBase source, int start, int end) {
        super(0);
        this.source = source;
        this.offset = start;
        // Validates start and end against the source size before storing the size. The end is
        // exclusive, so start 2 and end 5 give size 3, covering source indices 2 to 4.
        FileIo.checkRange(start, end, source.getSize());
        this.size = end - start;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        if (index >= 0 && index < size) {
            return this.source.get(this.offset + index);
        }
        // failIndex always throws; the return is never reached.
        Logger.failIndex("index: ", index, ", size: ", size);
        // Reached only after failIndex, for an index below 0 or at least size.
        return null;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        FileIo.checkRange(fromIndex, toIndex, this.size);
        int offset = this.offset;
        // The indices are shifted by this window's offset, so the new view reads straight from the
        // source and does not wrap this window.
        return new ListWindow(source, fromIndex + offset, offset + toIndex);
    }
}
