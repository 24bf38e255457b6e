// Starts and stops what stands in for the outside world around the app: the AndroidKeyStore provider that
// Robolectric lacks and the stand-in recorder's discovery responder (only inside the start's network namespace).
package launch;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.SadpResponder;
import keystore.AndroidKeyStoreProvider;

public final class StandIns {
    private static SadpResponder responder;

    public static void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // The native stand-in libraries are one per process; point them at this sandbox's recorder.
        HCNetSDK.getInstance().NET_DVR_Init();
        if (responder == null) responder = SadpResponder.start();
    }

    public static void stop() throws Exception {
        if (responder != null) responder.stop();
        responder = null;
    }
}
