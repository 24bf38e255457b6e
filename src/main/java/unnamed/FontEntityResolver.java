package unnamed;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity and DTD of a font configuration file to empty text, so the
 * parser never fetches anything.
 */
public final class FontEntityResolver implements EntityResolver {
    @Override
    public final InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
