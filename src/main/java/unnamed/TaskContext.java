/*
 * Memberless marker type; TaskBase keeps one per task as its task mode.
 */
package unnamed;

public interface TaskContext {
}
