package unnamed;

/**
 * How the live pager and the grid move to the next camera or page; the ordinal selects the poses
 * in PlayerUtils.applySlideTransition. key is the value stored in the "transition" preference.
 */
public enum TransitionEffect {
    SLIDE("slide"),
    FADE("fade"),
    ZOOM("zoom"),
    CUBE("cube"),
    CAROUSEL("carousel"),
    CARDS("cards"),
    NONE("none");

    public static final EnumList ENTRIES = new EnumList(values());
    public final String key;

    TransitionEffect(String key) {
        this.key = key;
    }
}
