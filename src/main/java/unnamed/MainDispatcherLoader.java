/*
 * Builds the main-thread coroutine dispatcher once, during class initialization. Providers come
 * from a fixed one-element list, which is run through a once-only sequence and copied to a List.
 * The first provider becomes the factory, and the dispatcher is a HandlerDispatcher over a handler
 * for the main looper.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherLoader {
    public static final HandlerDispatcher mainDispatcher;

    static {
        Object factory = null;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        Iterator iterator;
        try {
            // Any failure while building the provider list is rethrown as
            // ServiceConfigurationError, keeping its message and cause.
            iterator = Arrays.asList(new MainDispatcherProvider[]{new MainDispatcherProvider()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        iterator.getClass();
        IteratorSequence sequence = new IteratorSequence(iterator);
        // OnceSequence wraps the iterator-backed sequence, and toList copies it into a List before
        // providers are read.
        Iterator providers = SequenceUtils.toList(new OnceSequence(sequence)).iterator();
        // The first factory found supplies the main dispatcher.
        if (providers.hasNext()) {
            factory = providers.next();
            if (providers.hasNext()) {
                ((MainDispatcherProvider) factory).getClass();
                do {
                    ((MainDispatcherProvider) providers.next()).getClass();
                } while (providers.hasNext());
            }
        }
        HandlerDispatcher dispatcher = null;
        // When no factory was found, or the main looper is null, Logger.fail is called in place of
        // building a dispatcher, and dispatcher remains null.
        if (factory != null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                dispatcher = new HandlerDispatcher(MainThreadHandlers.createHandler(mainLooper), false);
            } else {
                Logger.fail("The main looper is not available");
            }
        } else {
            Logger.fail("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        // Assigned once in the static initializer, so every reader gets the same dispatcher
        // instance.
        mainDispatcher = dispatcher;
    }
}
