/*
 * Adapts one camera stream session to the Transformer interface; all three behaviours act on that
 * shared session, and only the crop path takes the session's lock.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Behaviour is picked by kind. 0 wakes the session sleeper, 1 schedules the callback, and any
 * other value applies a crop and returns whether it took.
 */
public final class SessionEventHandler implements Transformer {
    public final int kind;
    
    public final HikvisionCameraStream session;
    
    public SessionEventHandler(final HikvisionCameraStream session, final int kind) {
        this.kind = kind;
        this.session = session;
    }
    
    @Override
    public final Object transform(final Object value) {
        final int kind = this.kind;
        final HikvisionCameraStream session = this.session;
        switch (kind) {
            case 0: {
                session.sleeper.invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                final Callback callback = (Callback)value;
                // The callback goes into a DelayedAction of kind 1 that runs about 16 ms later on
                // the session's scheduler, not on the caller's thread.
                session.scheduler.schedule(new DelayedAction(1, callback), 16L, TimeUnit.MILLISECONDS);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                final CropParams crop = (CropParams)value;
                boolean applied;
                // Holding session.lock keeps the stopped check, the play-handle read and the
                // setCrop call together as one step, relative to other code that takes the same
                // lock.
                synchronized (session.lock) {
                    final boolean stopped = session.stopped.get();
                    applied = false;
                    if (!stopped && session.playHandle >= 0) {
                        // Catching LinkageError as well covers a native call that cannot be
                        // linked.
                        try {
                            applied = session.frameStats.setCrop(session.playHandle, crop.zoom, crop.x, crop.y, crop.expansion);
                        }
                        catch (final LinkageError | Exception ex) {
                            // a failed call leaves the result false
                        }
                    }
                }
                // The Boolean is autoboxed as the transform result.
                return applied;
            }
        }
    }
}
