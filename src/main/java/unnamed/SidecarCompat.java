/*
 * Reads and writes sidecar window state on builds that expose it either as public fields or as
 * getter and setter methods. Each method first uses the field directly and, if the runtime class
 * lacks that field (NoSuchFieldError), falls back to reflection. Reflection failures are swallowed
 * and replaced by a default.
 */
package unnamed;

import androidx.window.sidecar.SidecarDeviceState;
import androidx.window.sidecar.SidecarWindowLayoutInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class SidecarCompat {
    public static final int getPosture(SidecarDeviceState sidecarDeviceState) {
        sidecarDeviceState.getClass();
        try {
            // Field access is resolved when it first runs, so a missing field surfaces here as
            // NoSuchFieldError rather than when the class loads.
            return sidecarDeviceState.posture;
        } catch (NoSuchFieldError noField) {
            try {
                Method method = SidecarDeviceState.class.getMethod("getPosture", new Class[0]);
                Object posture = method.invoke(sidecarDeviceState, new Object[0]);
                return ((Integer) posture).intValue();
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // Gives 0 when the getter is missing or its call fails.
            return 0;
        }
    }

    public static final int getSafePosture(SidecarDeviceState sidecarDeviceState) {
        int posture = getPosture(sidecarDeviceState);
        // Values outside 0..4 collapse to 0, so 5 and -1 both give 0.
        return (posture < 0 || posture > 4) ? 0 : posture;
    }

    public static final void setPosture(SidecarDeviceState sidecarDeviceState, int posture) {
        try {
            sidecarDeviceState.posture = posture;
        } catch (NoSuchFieldError noField) {
            try {
                // If neither the field nor the setter works, the write is silently dropped.
                SidecarDeviceState.class.getMethod("setPosture", Integer.TYPE).invoke(sidecarDeviceState, Integer.valueOf(posture));
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    public static final List getDisplayFeatures(SidecarWindowLayoutInfo sidecarWindowLayoutInfo) {
        List displayFeatures;
        sidecarWindowLayoutInfo.getClass();
        try {
            displayFeatures = sidecarWindowLayoutInfo.displayFeatures;
        } catch (NoSuchFieldError noField) {
            try {
                Method method = SidecarWindowLayoutInfo.class.getMethod("getDisplayFeatures", new Class[0]);
                Object features = method.invoke(sidecarWindowLayoutInfo, new Object[0]);
                features.getClass();
                return (List) features;
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // Gives an empty list when the features cannot be reached at all.
            return EmptyList.INSTANCE;
        }
        // A null field also becomes the empty list, so this path never returns null.
        return displayFeatures == null ? EmptyList.INSTANCE : displayFeatures;
    }
}
