/*
 * List view of the capture groups of the Matcher stored in matcherHolder, read again on every call
 * so it follows whatever value the holder has at that moment.
 */
package unnamed;

import java.util.regex.Matcher;

public final class RegexGroupList extends ListBase {
    public final SharedState matcherHolder;

    @Override
    public final int getSize() {
        // Group 0 is the whole match, so a pattern with two groups yields size 3.
        return ((Matcher) this.matcherHolder.value).groupCount() + 1;
    }

    @Override
    public final boolean contains(Object o) {
        // Every element is a String, so other types are rejected without a scan.
        if (!(o instanceof String)) {
            return false;
        }
        return super.contains(o);
    }

    @Override
    public final Object get(int index) {
        Matcher matcher = (Matcher) this.matcherHolder.value;
        String group = matcher.group(index);
        // A group that did not take part in the match comes back as an empty string, e.g. group 2
        // of (a)(b)? matching a.
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof String)) {
            return -1;
        }
        return super.indexOf(o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof String)) {
            return -1;
        }
        return super.lastIndexOf(o);
    }

    public RegexGroupList(SharedState matcherHolder) {
        super(0);
        this.matcherHolder = matcherHolder;
    }
}
