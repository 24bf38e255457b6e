package unnamed;

/**
 * One camera of a stored recorder, as listed by the widget configuration screen.
 */
public final class CameraItem {
    public final String recorderId;
    public final String name;
    public final int channel;
    public final String recorderName;
    public final String searchText;

    public CameraItem(String recorderId, String name, int channel, String recorderName) {
        this.recorderId = recorderId;
        this.name = name;
        this.channel = channel;
        this.recorderName = recorderName;
        this.searchText = StringNormalizer.stripDiacritics(name + " " + recorderName);
    }
}
