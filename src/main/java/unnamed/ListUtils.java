/*
 * Copy, join and dedupe helpers over any Iterable, built on ArrayList, LinkedHashSet and the
 * shared EmptyList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * List helpers: copies, joins, distinct elements.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static ArrayList plus(Collection first, Iterable second) {
        // The capacity is only a hint taken from CollectionUtils.sizeOrDefault; the loop adds
        // however many elements second yields.
        ArrayList result = new ArrayList(first.size() + CollectionUtils.sizeOrDefault(second));
        result.addAll(first);
        for (Object element : second) {
            result.add(element);
        }
        return result;
    }

    /**
     * A copy: empty gives the shared empty list, one element a singleton, more a new ArrayList.
     */
    public static List toList(Iterable iterable) {
        ArrayList list = new ArrayList(CollectionUtils.sizeOrDefault(iterable));
        for (Object element : iterable) {
            list.add(element);
        }
        int size = list.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        if (size == 1) {
            // singletonList cannot be changed, so only results with two or more elements accept
            // add.
            return Collections.singletonList(list.get(0));
        }
        return list;
    }

    public static List distinct(Iterable iterable) {
        // LinkedHashSet keeps the first occurrence of each element in order: [b, a, b] gives [b,
        // a].
        LinkedHashSet set = new LinkedHashSet();
        for (Object element : iterable) {
            set.add(element);
        }
        return toList(set);
    }

    public static List distinctSorted(Iterable iterable) {
        // Duplicates are removed before the natural-order sort: [3, 1, 3] gives [1, 3]. The
        // elements must be Comparable, and the result is always a new ArrayList, even when empty.
        ArrayList list = new ArrayList(new LinkedHashSet(toList(iterable)));
        Collections.sort(list);
        return list;
    }

    public static Object last(List list) {
        if (list.isEmpty()) {
            // An empty list throws NoSuchElementException instead of reading index -1.
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }
}
