package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Handlers that see every uncaught coroutine exception; none is registered.
 */
public final class ExceptionHandlers {
    public static final List handlers = Collections.emptyList();
}
