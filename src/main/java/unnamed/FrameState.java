package unnamed;

/**
 * The crop waiting to reach the stream's decoder. notifyListeners is called with lock held; it
 * schedules one step at a time through renderCallback, and the step applies the crop through
 * updateCallback, retrying until it takes.
 */
public final class FrameState {
    public Transformer renderCallback;
    public Transformer updateCallback;
    public Object lock;
    public boolean stopped;
    public CropParams pendingCrop;
    public int generation;
    public Object pendingHolder;

    public final void notifyListeners() {
        if (!stopped && pendingCrop != null && pendingHolder == null) {
            FrameStep step = new FrameStep(this, generation);
            pendingHolder = step;
            renderCallback.transform(step);
        }
    }
}
