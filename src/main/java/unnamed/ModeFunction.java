package unnamed;

/**
 * Function constant whose mode tells which of the three fold steps it stands for.
 */
public final class ModeFunction {
    public final int mode;

    public ModeFunction(int mode) {
        this.mode = mode;
    }
}
