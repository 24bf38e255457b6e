/*
 * Plain concurrent deque; ThreadProvider queues unconfined tasks here and runs them from the
 * front.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class TaskQueue extends ConcurrentLinkedDeque {
}
