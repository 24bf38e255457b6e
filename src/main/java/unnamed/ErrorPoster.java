package unnamed;

/**
 * Turns a failure into an ErrorDelivery posted on the pager's handler.
 */
public final class ErrorPoster implements Transformer {
    public final VideoPager delegateObj;
    public final CameraRequest mCallback;
    public final TaskHolder mEnv;
    public final int receivedCount;

    public ErrorPoster(VideoPager videoPager, CameraRequest cameraRequest, TaskHolder taskHolder, int count) {
        this.delegateObj = videoPager;
        this.mCallback = cameraRequest;
        this.mEnv = taskHolder;
        this.receivedCount = count;
    }

    @Override
    public final Object transform(Object value) {
        // A value that is not an Exception throws ClassCastException.
        Exception e = (Exception) value;
        VideoPager videoPager = this.delegateObj;
        // Delivery runs later on the handler's thread, not the caller's.
        videoPager.handler.post(new ErrorDelivery(videoPager, this.mCallback, this.mEnv, this.receivedCount, e, 1));
        return kotlin.Unit.INSTANCE;
    }
}
