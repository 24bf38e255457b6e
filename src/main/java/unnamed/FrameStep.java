package unnamed;

/**
 * One scheduled attempt of FrameState to apply its pending crop.
 */
public final class FrameStep implements Callback {
    public final FrameState state;
    public final int generation;

    public FrameStep(FrameState state, int generation) {
        this.state = state;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        FrameState state = this.state;
        CropParams color;
        synchronized (state.lock) {
            if (state.stopped || state.pendingHolder != this) {
                return kotlin.Unit.INSTANCE;
            }
            color = state.pendingColor;
            state.pendingHolder = null;
        }
        boolean applied = color != null && (Boolean) state.updateCallback.transform(color);
        synchronized (state.lock) {
            if (applied && color == state.pendingColor && generation == state.generation) {
                state.pendingColor = null;
            } else {
                state.notifyListeners();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
