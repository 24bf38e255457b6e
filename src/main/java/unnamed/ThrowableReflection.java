/*
 * Finds Throwable's public addSuppressed method that takes one Throwable, once, when the class
 * loads, and stores it in addSuppressedMethod, which is null if no method matches.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        Object found;
        Object paramType;
        // getMethods lists public methods, inherited ones included. Each method is checked first
        // by name and then by having exactly one Throwable parameter.
        Method[] methods = Throwable.class.getMethods();
        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                found = null;
                break;
            }
            Method method = methods[i];
            if (WidgetHelper.objectsEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // A method with any parameter count other than one gets a null type and fails the
                // check.
                paramType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (WidgetHelper.objectsEqual(paramType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
            i++;
        }
        // The first matching method is kept, and the scan stops there.
        addSuppressedMethod = (Method) found;
        // The getSuppressed lookup keeps no result.
        int count = methods.length;
        int j = 0;
        while (true) {
            if (j >= count) {
                break;
            } else if (WidgetHelper.objectsEqual(methods[j].getName(), "getSuppressed")) {
                break;
            } else {
                j++;
            }
        }
    }
}
