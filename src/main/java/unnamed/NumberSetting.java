/*
 * Immutable description of an integer setting (name, fallback value and min/max bounds), with
 * value equality over all four fields.
 */
package unnamed;

public final class NumberSetting {
    public final int fallback;
    public final String name;
    public final int max;
    public final int min;

    /**
     * The parameter order (fallback, min, max, name) differs from the field order, and the values
     * are stored as given, with no check that min <= max or that fallback lies between them.
     */
    public NumberSetting(int fallback, int min, int max, String name) {
        this.name = name;
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NumberSetting)) {
            return false;
        }
        NumberSetting numberSetting = (NumberSetting) obj;
        return this.name.equals(numberSetting.name) && this.fallback == numberSetting.fallback && this.min == numberSetting.min && this.max == numberSetting.max;
    }

    @Override
    public final int hashCode() {
        // Combines name, fallback, min and max in that order with a multiplier of 31, over the
        // same fields that equals compares.
        int result = this.name.hashCode() * 31;
        result = (Integer.hashCode(this.fallback) + result) * 31;
        result = (Integer.hashCode(this.min) + result) * 31;
        return Integer.hashCode(this.max) + result;
    }

    @Override
    public final String toString() {
        // The text begins with "Number(", not with the class name.
        return "Number(name=" + this.name + ", fallback=" + this.fallback + ", min=" + this.min + ", max=" + this.max + ")";
    }
}
