package unnamed;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import pl.welsano.xvms_mobile.WidgetConfigActivity;

public final class StringNormalizer {
    /**
     * Lowercasing uses Locale.ROOT, so the result does not depend on the device locale.
     */
    public static final String stripDiacritics(String value) {
        int i = WidgetConfigActivity.invalidWidgetId;
        String replace = value.toLowerCase(Locale.ROOT).replace((char) 322, (char) 108);
        replace.getClass();
        // NFD splits accented letters into a base letter plus combining marks, and \p{M}+ then
        // drops the marks. For example, "É" gives "e".
        String normalize = Normalizer.normalize(replace, Normalizer.Form.NFD);
        normalize.getClass();
        Pattern compile = Pattern.compile("\\p{M}+");
        compile.getClass();
        String stripped = compile.matcher(normalize).replaceAll("");
        stripped.getClass();
        return stripped;
    }
}
