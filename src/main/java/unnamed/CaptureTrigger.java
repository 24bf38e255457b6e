package unnamed;

/** What asked for a widget photo; WidgetPhotos.getRequest switches on the ordinal. */
public enum CaptureTrigger {
    CLICK,
    WAKE,
    MANUAL
}
