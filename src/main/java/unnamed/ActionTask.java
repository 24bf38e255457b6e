/*
 * Invoked as a callback to recycle a pager slot or release a grid channel, with kind choosing how
 * the three fields are cast: 0 means slot, VideoPager and CameraRequest, and any other value means
 * cell, CameraGridLayout and DownloadState. Each branch acts only while its slot or cell is still
 * active, and each returns Unit.
 */
package unnamed;

import android.widget.FrameLayout;

public final class ActionTask implements Callback {
    public final int kind;
    public final Object first;
    public final FrameLayout view;
    public final Object second;

    public ActionTask(Object first, FrameLayout view, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.view = view;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                TaskHolder slot = (TaskHolder) first;
                VideoPager pager = (VideoPager) view;
                CameraRequest payload = (CameraRequest) second;
                if (slot.active) {
                    pager.recycleSlot(payload, slot);
                    pager.updateAlphas();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                ChannelCell cell = (ChannelCell) first;
                CameraGridLayout grid = (CameraGridLayout) view;
                DownloadState state = (DownloadState) second;
                if (cell.active) {
                    grid.releaseChannel(state, cell);
                    // The follow-up task is posted to the grid's handler, so it runs after this
                    // callback returns rather than inline.
                    grid.handler.post(new RunnableTask(8, state, grid));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
