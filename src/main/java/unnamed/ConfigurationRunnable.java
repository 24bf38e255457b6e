package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class ConfigurationRunnable implements Runnable {
    public final PlaybackActivity activity;
    public final int kind;

    public ConfigurationRunnable(PlaybackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0, the only one: the orientation changes the portrait scale.
        this.activity.updateVideoLayout();
    }
}
