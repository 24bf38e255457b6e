/*
 * A subclassable holder of one int id, zero until assigned.
 */
package unnamed;

public class AccessibilityCallback {
    public int id;
}
