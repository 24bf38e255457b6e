package unnamed;

/**
 * Default listeners that do nothing (every kind but 10); kind 10 formats a byte as two hex digits.
 */
public final class ByteEncoder implements Transformer {
    public final int kind;

    public ByteEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        if (this.kind == 10) {
            return String.format("%02x", (Byte) value);
        }
        return kotlin.Unit.INSTANCE;
    }
}
