package unnamed;

/**
 * Listener stored by its owner; the kind tells which owner method it stands for.
 */
public final class KindedFunction {
    public final int kind;
    public final Object owner;

    public KindedFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
