/*
 * Turns an exception into an ErrorDelivery holding the pager, request, slot, status and that
 * exception, posts it to the pager's handler, and returns Unit.
 */
package unnamed;

public final class ErrorPoster implements Transformer {
    public final VideoPager pager;
    public final CameraRequest request;
    public final TaskHolder slot;
    public final int status;

    public ErrorPoster(VideoPager videoPager, CameraRequest cameraRequest, TaskHolder taskHolder, int status) {
        this.pager = videoPager;
        this.request = cameraRequest;
        this.slot = taskHolder;
        this.status = status;
    }

    @Override
    public final Object transform(Object value) {
        // The input must be an Exception; any other type throws ClassCastException.
        Exception e = (Exception) value;
        VideoPager videoPager = this.pager;
        videoPager.handler.post(new ErrorDelivery(videoPager, this.request, this.slot, this.status, e, 1));
        return kotlin.Unit.INSTANCE;
    }
}
