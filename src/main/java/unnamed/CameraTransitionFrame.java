/*
 * Immutable value that pairs the current and next page poses with a flag saying whether next is
 * drawn on top; equals, hashCode and toString all use these three fields.
 */
package unnamed;

public final class CameraTransitionFrame {

    public final CameraPagePose current;
    public final boolean nextOnTop;

    public final CameraPagePose next;

    public CameraTransitionFrame(CameraPagePose current, CameraPagePose next, boolean nextOnTop) {
        this.current = current;
        this.next = next;
        this.nextOnTop = nextOnTop;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraTransitionFrame)) {
            return false;
        }
        CameraTransitionFrame frame = (CameraTransitionFrame) other;
        if (!WidgetHelper.objectsEqual(this.current, frame.current) || !WidgetHelper.objectsEqual(this.next, frame.next) || this.nextOnTop != frame.nextOnTop) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines current, next and then nextOnTop with the usual multiplier of 31, over the same
        // fields that equals compares.
        int result = this.current.hashCode() * 31;
        result = (this.next.hashCode() + result) * 31;
        return Boolean.hashCode(this.nextOnTop) + result;
    }

    @Override
    public final String toString() {
        return "CameraTransitionFrame(current=" + this.current + ", next=" + this.next + ", nextOnTop=" + this.nextOnTop + ")";
    }
}
