/*
 * Builds a main-thread handler dispatcher in the static initializer; a failure is caught and kept
 * as a Failure, so class loading does not fail and the result is null.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

public abstract class MainThreadHandlers {
    private static volatile Choreographer choreographer;

    static {
        Object result;
        try {
            result = new HandlerDispatcher(createHandler(Looper.getMainLooper()), false);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        HandlerDispatcher mainDispatcher = (HandlerDispatcher) (result instanceof Failure ? null : result);
    }

    public static final Handler createHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later the static Handler.createAsync is called by reflection,
                // hence the null receiver.
                Object createAsync = Handler.class.getDeclaredMethod("createAsync", Looper.class).invoke(null, looper);
                return (Handler) createAsync;
            }
            Constructor<Handler> declaredConstructor;
            try {
                // Below API 28 the (Looper, Callback, boolean) constructor is used with async set
                // to true.
                declaredConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
            } catch (NoSuchMethodException e) {
                // If that constructor does not exist, a plain synchronous Handler is returned
                // instead.
                return new Handler(looper);
            }
            return declaredConstructor.newInstance(looper, null, true);
        } catch (Throwable e) {
            // Any other reflection failure is rethrown unchanged, without being wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates as is,
        // even a checked one.
        throw (T) thrown;
    }
}
