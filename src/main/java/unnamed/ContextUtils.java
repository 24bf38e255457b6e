/*
 * Helpers for installing and restoring a coroutine context's thread elements: the elements are
 * counted by folding, and all work is skipped when the count is zero.
 */
package unnamed;

public final class ContextUtils {
    public static final Decision NO_THREAD_ELEMENTS = new Decision("NO_THREAD_ELEMENTS", 3);

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static Object threadContextElements(CoroutineContext context) {
        // Folds the context from 0 with CombineOp.KEEP; updateThreadContext treats the outcome as
        // a count or an element.
        return context.fold(0, CombineOp.KEEP);
    }

    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        if (countOrElement == null) {
            countOrElement = threadContextElements(context);
        }
        // A boxed 0 means no elements, so the marker is returned without a second fold; any other
        // value must be an Integer or the cast below throws.
        if (Integer.valueOf(0).equals(countOrElement)) {
            return NO_THREAD_ELEMENTS;
        }
        return context.fold(new SlotTable((Integer) countOrElement, context), CombineOp.PASS_THROUGH);
    }

    /**
     * No element installs anything on the thread, so there is nothing to put back.
     */
    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }
}
