/*
 * Immutable holder whose fields are set once in the constructor and are not validated.
 */
package unnamed;

/**
 * Sidecar API version major.minor.patch with an optional description.
 */
public final class SidecarVersion {
    /**
     * Shared instance for version 0.0.0 with an empty description.
     */
    public static final SidecarVersion DEFAULT = new SidecarVersion(0, 0, 0, "");
    public final int major;
    public final int minor;
    public final int patch;
    public final String description;

    public SidecarVersion(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }
}
