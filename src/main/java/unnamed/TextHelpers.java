package unnamed;

/**
 * Text helpers: blank test, whitespace trim, lenient int parse.
 */
public final class TextHelpers {
    private TextHelpers() {
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end >= start && Character.isWhitespace(text.charAt(end))) {
            end--;
        }
        return text.subSequence(start, end + 1);
    }

    /**
     * The decimal value of the text, or null when it is not a valid int.
     */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(Integer.parseInt(text, 10));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
