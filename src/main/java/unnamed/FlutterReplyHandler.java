/*
 * Sends at most one reply to the engine for the platform message with replyId. getAndSet flips the
 * flag atomically, so only the first call is forwarded and any later call just reports an error.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FlutterReplyHandler implements ReplyCallback {
    public final FlutterJNI engine;
    public final int replyId;
    public final AtomicBoolean replied = new AtomicBoolean(false);

    @Override // unnamed.ReplyCallback
    public final void reply(ByteBuffer byteBuffer) {
        if (!this.replied.getAndSet(true)) {
            int replyId = this.replyId;
            FlutterJNI engine = this.engine;
            // A null buffer is sent as an empty response.
            if (byteBuffer == null) {
                engine.invokePlatformMessageEmptyResponseCallback(replyId);
                return;
            }
            // The buffer's current position is passed as the third argument, so where the caller
            // leaves it matters.
            engine.invokePlatformMessageResponseCallback(replyId, byteBuffer, byteBuffer.position());
            return;
        }
        Logger.reportError("Reply already submitted");
    }

    public FlutterReplyHandler(FlutterJNI engine, int replyId) {
        this.engine = engine;
        this.replyId = replyId;
    }
}
