package unnamed;

import java.util.ArrayList;

public final class MultiFunction implements Transformer {
    public final int arity;
    public final Object arityMarker;

    public MultiFunction(int i, Object target) {
        this.arity = i;
        this.arityMarker = target;
    }

    @Override
    public final Object transform(Object value) {
        String str;
        int i = this.arity;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object target = this.arityMarker;
        // arity picks the behaviour and the type of arityMarker: ListBase for 0, ArrayList for 1,
        // PlaybackController for any other value.
        switch (i) {
            case 0:
                // Identity check, so a collection that contains itself prints a marker instead of
                // recursing into itself.
                if (value == ((ListBase) target)) {
                    str = "(this Collection)";
                } else {
                    str = String.valueOf((Object) value);
                }
                return str;
            case 1:
                ArrayList list = (ArrayList) target;
                TimeRange timeRange = (TimeRange) value;
                // getClass() makes a null value fail here, before it reaches the list.
                timeRange.getClass();
                list.add(timeRange);
                return unit;
            default:
                PlaybackController controller = (PlaybackController) target;
                ((Exception) value).getClass();
                controller.listener.invoke();
                return unit;
        }
    }
}
