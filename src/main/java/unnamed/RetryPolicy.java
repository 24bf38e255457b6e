package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Kind 2: a login that is tried again up to twice after a connection error, waiting 1 s then 2 s
 * on latch, which a close counts down to stop waiting. Kind 22 is the process lifecycle's
 * initialisation listener and holds only its owner.
 */
public final class RetryPolicy {
    public final int kind;
    public final Object target;
    public final CountDownLatch latch = new CountDownLatch(1);

    public RetryPolicy(int kind) {
        this(kind, null);
    }

    public RetryPolicy(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns -1 once stopped (latch at zero or stop true), else what attempt returns; the last
     * error, or one that is not a connection error, is rethrown after onError saw the others.
     */
    public final Object execute(Callback stop, Transformer onError, Callback attempt) {
        for (int tries = 0; ; tries++) {
            if ((Boolean) new SwitchAction(0, this, stop).invoke()) {
                return Integer.valueOf(-1);
            }
            try {
                return attempt.invoke();
            } catch (RuntimeException e) {
                if (tries >= this.kind || !PlayerUtils.isRetryable(e)) throw e;
                onError.transform(e);
                try {
                    this.latch.await(1000L * (tries + 1), TimeUnit.MILLISECONDS);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }
}
