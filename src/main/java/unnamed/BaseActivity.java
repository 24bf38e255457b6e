/*
 * On creation, this activity base replaces the static WidgetHelper channel handle with a new one
 * for CHANNEL, answered by a handler bound to this activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
    public static final String CHANNEL = "pl.welsano.xvms/native";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetHelper.channelHandle = new ChannelHandle(null, CHANNEL, ChannelNames.DEFAULT);
        WidgetHelper.channelHandle.setHandler(new NativeMethodHandler(this));
    }
}
