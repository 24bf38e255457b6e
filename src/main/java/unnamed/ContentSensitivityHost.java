/*
 * Subclassable holder of one ContentSensitivityController, null until set.
 */
package unnamed;

public class ContentSensitivityHost {
    public ContentSensitivityController controller;
}
