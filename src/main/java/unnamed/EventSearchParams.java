package unnamed;

/**
 * What the timeline shows: ALL searches recording files of fileType; the others search events of
 * majorType (0 motion, 2 behaviour analysis, 4 object detection) with every minor type.
 */
public enum EventSearchParams {
    ALL("Wszystkie nagrania", 0xFF, null, 0xFFFF),
    MOTION("Wykrywanie ruchu", 0xFF, 0, 0xFFFF),
    BEHAVIOR("Przekroczenie linii i wtargnięcie", 0xFF, 2, 0xFFFF),
    DETECTION("Wykrywanie obiektów", 0xFF, 4, 0xFFFF);

    public static final EnumList entries = new EnumList(values());
    public final String label;
    public final int fileType;
    public final Integer majorType;
    public final int minorType;

    EventSearchParams(String label, int fileType, Integer majorType, int minorType) {
        this.label = label;
        this.fileType = fileType;
        this.majorType = majorType;
        this.minorType = minorType;
    }
}
