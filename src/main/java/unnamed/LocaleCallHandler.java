/*
 * Pairs a kind number with a target object; it has no behaviour itself.
 */
package unnamed;

public final class LocaleCallHandler {
    public final int kind;
    public final Object target;

    public LocaleCallHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
