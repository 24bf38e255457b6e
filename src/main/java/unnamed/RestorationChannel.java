/*
 * State for the flutter/restoration method channel, whose calls go to a MethodCallDispatcher bound
 * to this object. buildMessage packs restoration bytes into a map with enabled set to true and the
 * bytes under data.
 */
package unnamed;

import java.util.HashMap;

public final class RestorationChannel {

    public ResultCallback listener;

    public byte[] data = null;

    public boolean enabled;

    public boolean pending = false;

    public final ChannelHandle channel;

    public final boolean restorationEnabled;

    public RestorationChannel(FlutterBinding flutterBinding, boolean restorationEnabled) {
        this.enabled = false;
        MethodCallDispatcher handler = new MethodCallDispatcher(25, this);
        this.channel = new ChannelHandle(flutterBinding, "flutter/restoration", ChannelNames.DEFAULT);
        this.restorationEnabled = restorationEnabled;
        // The handler is attached only after every field is assigned.
        this.channel.setHandler(handler);
    }

    public static HashMap buildMessage(byte[] bytes) {
        HashMap message = new HashMap();
        message.put("enabled", Boolean.TRUE);
        message.put("data", bytes);
        return message;
    }
}
