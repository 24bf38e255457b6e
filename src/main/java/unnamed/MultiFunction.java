/*
 * Packs three unrelated one-argument callbacks into one class, with kind choosing the branch. One
 * branch renders a collection element as text, one appends a TimeRange to a list, and one reports
 * a login error to a playback controller.
 */
package unnamed;

import java.util.ArrayList;

public final class MultiFunction implements Transformer {
    public final int kind;
    public final Object target;

    public MultiFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object transform(Object value) {
        String text;
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object target = this.target;
        // kind picks the behaviour and the type of target: ListBase for 0, ArrayList for 1,
        // PlaybackController for any other value.
        switch (kind) {
            case 0:
                // This is an identity comparison, so a collection that contains itself prints a
                // placeholder instead of recursing.
                if (value == ((ListBase) target)) {
                    text = "(this Collection)";
                } else {
                    text = String.valueOf(value);
                }
                return text;
            case 1:
                ArrayList list = (ArrayList) target;
                TimeRange timeRange = (TimeRange) value;
                // getClass null-checks the range before it is added.
                timeRange.getClass();
                list.add(timeRange);
                return unit;
            default:
                PlaybackController controller = (PlaybackController) target;
                ((Exception) value).getClass();
                // The exception is only null-checked; the controller's handler is called without
                // it.
                controller.onLoginError.invoke();
                return unit;
        }
    }
}
