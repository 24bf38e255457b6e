// Stand-in glue for the Hikvision native libraries: binds each function of the stand-in libhcnetsdk.so and
// libPlayCtrl.so (stubs/native/hcsim.c) to the HCNetSDK stand-in through JNA callbacks.
package com.hikvision.netsdk;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class SimNative {
    public interface Bind extends Library {
        int hcsim_bind(String name, Callback fn);
    }

    public interface I extends Callback {
        int invoke(int a);
    }

    public interface IP extends Callback {
        int invoke(int a, Pointer p);
    }

    public interface PP extends Callback {
        int invoke(Pointer p, Pointer q);
    }

    public interface IPP extends Callback {
        int invoke(int a, Pointer p, Pointer q);
    }

    public interface IPIP extends Callback {
        int invoke(int a, Pointer p, int b, Pointer q);
    }

    public interface III extends Callback {
        int invoke(int a, int b, int c);
    }

    public interface IIII extends Callback {
        int invoke(int a, int b, int c, int d);
    }

    public interface IIPPI extends Callback {
        int invoke(int a, int b, Pointer p, Pointer q, int c);
    }

    private static final String[] NAMES = {"NET_DVR_GetPlayBackOsdTime", "NET_DVR_GetRealPlayerIndex", "NET_DVR_GetPlayBackPlayerIndex",
            "NET_DVR_Login_V40", "NET_DVR_FindFileByEvent", "PlayM4_GetPlayedFrames", "PlayM4_GetPictureSize", "PlayM4_GetJPEG",
            "PlayM4_RenderPrivateData", "PlayM4_RenderPrivateDataEx", "PlayM4_SetDisplayRegion"};
    // Held here so the callbacks the libraries point at are never collected, nor the libraries unloaded
    // (JNA closes a library whose last reference is collected, and a reload would forget the bindings).
    private static Callback[] callbacks;
    private static final Bind[] libraries = new Bind[2];

    private SimNative() {
    }

    static synchronized void bind(HCNetSDK sdk) {
        callbacks = new Callback[]{(IP) sdk::osdTime, (I) sdk::realPlayerIndex, (I) sdk::playBackPlayerIndex, (PP) sdk::login,
                (IP) sdk::findFileByEvent, (I) sdk::playedFrames, (IPP) sdk::pictureSize, (IPIP) sdk::jpeg, (III) sdk::renderPrivateData,
                (IIII) sdk::renderPrivateDataEx, (IIPPI) sdk::displayRegion};
        String[] names = {"hcnetsdk", "PlayCtrl"};
        for (int l = 0; l < names.length; l++) {
            try {
                Bind bind = libraries[l] = Native.load(names[l], Bind.class);
                for (int i = 0; i < NAMES.length; i++) {
                    bind.hcsim_bind(NAMES[i], callbacks[i]);
                }
            } catch (LinkageError e) {
                // No stand-in library on jna.library.path: the JNA side of the app fails as without the SDK.
            }
        }
    }
}
