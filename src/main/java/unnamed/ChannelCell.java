package unnamed;

/**
 * One camera tile of the grid: its texture view and the state of its picture load.
 */
public final class ChannelCell {
    public final int channel;
    public final ScaledTextureView view;
    public volatile boolean active = true;
    public boolean loading;
    public boolean failed;
    public boolean loaded;
    public boolean pictureReady;
    public volatile int generation;
    public PendingTask frameTask;
    public PendingTask retryTask;
    public volatile HikvisionCameraStream stream;

    public ChannelCell(int channel, ScaledTextureView view) {
        this.channel = channel;
        this.view = view;
    }
}
