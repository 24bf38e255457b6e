/*
 * Holds an integer kind and a target object, both fixed.
 */
package unnamed;

public final class FrameAction {
    public final int kind;
    public final Object target;

    public FrameAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
