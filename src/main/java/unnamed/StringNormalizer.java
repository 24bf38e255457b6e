/*
 * Lowercases text with the root locale and removes diacritic marks from it.
 */
package unnamed;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringNormalizer {
    public static final String stripDiacritics(String value) {
        // The stroked l is replaced by hand because NFD does not split it into a letter and a
        // mark. Lowercasing first means the uppercase form is covered as well.
        String lowered = value.toLowerCase(Locale.ROOT).replace('\u0142', 'l');
        String decomposed = Normalizer.normalize(lowered, Normalizer.Form.NFD);
        // \p{M}+ removes the runs of combining marks that NFD splits off, so é becomes e.
        Pattern marks = Pattern.compile("\\p{M}+");
        return marks.matcher(decomposed).replaceAll("");
    }
}
