/*
 * The step runs only while it is still the state's scheduled holder and the state is not stopped.
 * It takes the crop and releases the holder under the lock, then applies the crop outside the
 * lock.
 */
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
        CropParams crop;
        synchronized (state.lock) {
            if (state.stopped || state.pendingHolder != this) {
                return kotlin.Unit.INSTANCE;
            }
            crop = state.pendingCrop;
            state.pendingHolder = null;
        }
        // A null crop counts as not applied.
        boolean applied = crop != null && (Boolean) state.updateCallback.transform(crop);
        synchronized (state.lock) {
            // The crop is cleared only if it took, no newer crop replaced it, and the generation
            // is unchanged. Otherwise notifyListeners schedules a fresh step, with the lock still
            // held as it requires.
            if (applied && crop == state.pendingCrop && generation == state.generation) {
                state.pendingCrop = null;
            } else {
                state.notifyListeners();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
