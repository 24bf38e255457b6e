package unnamed;

/**
 * A named marker value, compared by identity.
 */
public final class Decision {
    public final String symbol;
    public final int kind;

    public Decision(String symbol, int kind) {
        this.symbol = symbol;
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return "<" + this.symbol + ">";
    }
}
