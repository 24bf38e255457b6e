/*
 * Wraps a present value with a kind and a tag. resolve applies a check to the value and returns
 * either this object or a RejectedValue that carries the name, the tag and the kind.
 */
package unnamed;

public final class DefaultedValue extends WidgetHelper {
    public final int kind;
    public final RecorderConfigManager tag;
    public final Object value;

    public DefaultedValue(Object value, int kind, RecorderConfigManager tag) {
        super();
        // A null value throws NullPointerException here, and kind 0 also throws
        // NullPointerException through throw null.
        value.getClass();
        if (kind == 0) {
            throw null;
        }
        this.value = value;
        this.kind = kind;
        this.tag = tag;
    }

    @Override
    public final Object value() {
        return this.value;
    }

    @Override
    public final WidgetHelper resolve(String name, Transformer check) {
        Object value = this.value;
        return !((Boolean) check.transform(value)).booleanValue() ? new RejectedValue(value, name, this.tag, this.kind) : this;
    }
}
