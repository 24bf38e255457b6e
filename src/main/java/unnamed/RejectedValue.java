package unnamed;

/**
 * A value that failed its check in {@link DefaultedValue#resolve}: it yields no value, and further
 * checks return it unchanged.
 */
public final class RejectedValue extends WidgetHelper {
    public final Object rejected;
    public final String name;
    public final RecorderConfigManager tag;
    public final int kind;

    public RejectedValue(Object rejected, String name, RecorderConfigManager tag, int kind) {
        this.rejected = rejected;
        this.name = name;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public final Object value() {
        return null;
    }

    @Override
    public final WidgetHelper resolve(String key, Transformer fallback) {
        return this;
    }
}
