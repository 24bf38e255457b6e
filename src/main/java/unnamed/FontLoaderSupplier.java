/*
 * Builds the system font family list by parsing up to three platform font configuration files,
 * collecting the accepted faces of each named family and each alias. These are merged with a fixed
 * list of common family names, capped at 256 names, and each name gets a display label and a
 * preview face. A failure while reading one configuration file skips only that file, while any
 * other throwable escapes invoke unchecked through sneakyThrow. The number of entries with a
 * preview at index 0 is logged before the list of SystemFontFamily entries is returned.
 */
package unnamed;

import android.util.Log;

import com.sun.jna.Native;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.welsano.xvms_mobile.HikRenderer;

/**
 * Callback whose kind selects the job. Kind 0 does nothing, 1 and 2 load native libraries through
 * JNA, and 3 to 6 do nothing either. Any other kind scans the system font configuration
 * files and returns the font family list.
 */
public final class FontLoaderSupplier implements Callback {

    /**
     * Fixed at construction; selects the branch taken in invoke.
     */
    public final int kind;

    public FontLoaderSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            // Returned as the result by every kind that does no work.
            kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
            switch (kind) {
                case 0:
                    return unitValue;
                case 1:
                    return Native.loadLibrary("hcnetsdk", HikRenderer.Network.class);
                case 2:
                    return Native.loadLibrary("PlayCtrl", HikRenderer.Playback.class);
                case 3:
                    return unitValue;
                case 4:
                    return unitValue;
                case 5:
                    return unitValue;
                case 6:
                    return unitValue;
                default: {
                    LinkedHashMap families = new LinkedHashMap();
                    LinkedHashMap aliases = new LinkedHashMap();
                    Iterable fontDirs = ArrayUtils.asList(new String[]{"/system/fonts", "/product/fonts", "/system_ext/fonts"});
                    ArrayList allowedDirs = new ArrayList(CollectionUtils.sizeOrDefault(fontDirs));
                    for (Object dir : fontDirs) {
                        // Canonical paths with a trailing slash, so the later prefix test cannot
                        // match a sibling such as /system/fonts2, and symlinks or .. segments are
                        // resolved first.
                        allowedDirs.add(new File((String) dir).getCanonicalPath() + "/");
                    }
                    // Each pair is a configuration file and the directory its relative font paths
                    // resolve against.
                    List configs = ArrayUtils.asList(new Pair[]{new Pair("/system/etc/fonts.xml", "/system/fonts"), new Pair("/product/etc/fonts_customization.xml", "/product/fonts"), new Pair("/system_ext/etc/fonts_customization.xml", "/system_ext/fonts")});
                    for (Object entry : configs) {
                        Pair pair = (Pair) entry;
                        String configPath = (String) pair.first;
                        String fontDir = (String) pair.second;
                        DocumentBuilder builder;
                        FileInputStream fileInputStream;
                        try {
                            File file = new File(configPath);
                            // Missing or oversized (over 4 MiB) configuration files are skipped.
                            if (!file.isFile() || file.length() > 4194304L) {
                                continue;
                            }
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // Entity references are not expanded, and entity resolution goes
                            // through FontEntityResolver before any parse.
                            factory.setExpandEntityReferences(false);
                            builder = factory.newDocumentBuilder();
                            builder.setEntityResolver(new FontEntityResolver());
                            fileInputStream = new FileInputStream(file);
                        } catch (Exception exception) {
                            // Any failure while setting up the parser or opening the file skips
                            // just this configuration.
                            continue;
                        }
                        try {
                            Document document;
                            try {
                                document = builder.parse(fileInputStream);
                            } catch (Throwable parseError) {
                                // On a parse failure the stream is handed to
                                // WidgetUtil.closeSafely with the error, which is then rethrown to
                                // the outer catch that skips the file.
                                WidgetUtil.closeSafely(fileInputStream, parseError);
                                throw parseError;
                            }
                            // The stream is closed as soon as the DOM has been built, before
                            // walking it.
                            fileInputStream.close();
                            NodeList familyNodes = document.getElementsByTagName("family");
                            int familyCount = familyNodes.getLength();
                            for (int familyIndex = 0; familyIndex < familyCount; familyIndex++) {
                                Node familyNode = familyNodes.item(familyIndex);
                                // Only element nodes are examined; anything else is skipped.
                                Element familyElement = familyNode instanceof Element ? (Element) familyNode : null;
                                if (familyElement != null) {
                                    String familyName = familyElement.getAttribute("name");
                                    // getAttribute returns an empty string when the attribute is
                                    // absent, so nameless families fail this test and their fonts
                                    // are never collected.
                                    if (!TextHelpers.isBlank(familyName)) {
                                        NodeList fontNodes = familyElement.getElementsByTagName("font");
                                        IntRange fontRange = FileIo.until(0, fontNodes.getLength());
                                        ArrayList faces = new ArrayList();
                                        Iterator fontIterator = fontRange.iterator();
                                        while (((IntRangeIterator) fontIterator).hasNext) {
                                            int fontIndex = ((IntRangeIterator) fontIterator).nextInt();
                                            Node fontNode = fontNodes.item(fontIndex);
                                            // The cast holds because getElementsByTagName returns
                                            // only elements.
                                            Element fontElement = (Element) fontNode;
                                            String textContent = fontElement.getTextContent();
                                            String fontPath = TextHelpers.trim(textContent).toString();
                                            // Absolute paths are used as given, while relative
                                            // ones resolve against this configuration's font
                                            // directory, e.g. A.ttf listed in
                                            // /system/etc/fonts.xml becomes /system/fonts/A.ttf.
                                            File fontFile = (fontPath.length() <= 0 || fontPath.charAt(0) != '/') ? new File(fontDir, fontPath) : new File(fontPath);
                                            // Canonicalising resolves symlinks and .. segments, so
                                            // the directory check below sees the real location of
                                            // the file.
                                            File canonicalFile = fontFile.getCanonicalFile();
                                            // Only fonts inside one of the system font directories are accepted.
                                            boolean allowed = false;
                                            if (canonicalFile.isFile() && !allowedDirs.isEmpty()) {
                                                for (int dirIndex = 0; dirIndex < allowedDirs.size(); dirIndex++) {
                                                    String allowedDir = (String) allowedDirs.get(dirIndex);
                                                    String path = canonicalFile.getPath();
                                                    if (path.startsWith(allowedDir)) {
                                                        allowed = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            FontFace face = null;
                                            if (allowed) {
                                                String weightAttribute = fontElement.getAttribute("weight");
                                                Integer parsedWeight = TextHelpers.toIntOrNull(weightAttribute);
                                                // A missing or non-numeric weight falls back to 400.
                                                int weight = parsedWeight != null ? parsedWeight : 400;
                                                // Only a style of exactly italic counts as italic.
                                                boolean italic = WidgetHelper.objectsEqual(fontElement.getAttribute("style"), "italic");
                                                String indexAttribute = fontElement.getAttribute("index");
                                                Integer parsedIndex = TextHelpers.toIntOrNull(indexAttribute);
                                                int index = 0;
                                                if (parsedIndex != null) {
                                                    index = parsedIndex.intValue();
                                                }
                                                face = new FontFace(canonicalFile, weight, italic, index);
                                            }
                                            if (face != null) {
                                                faces.add(face);
                                            }
                                        }
                                        // Families whose fonts were all rejected are left out, and
                                        // a family name seen again in a later file replaces the
                                        // earlier faces but keeps its first position.
                                        if (!faces.isEmpty()) {
                                            families.put(familyName, faces);
                                        }
                                    }
                                }
                            }
                            NodeList aliasNodes = document.getElementsByTagName("alias");
                            int aliasCount = aliasNodes.getLength();
                            for (int aliasIndex = 0; aliasIndex < aliasCount; aliasIndex++) {
                                Node aliasNode = aliasNodes.item(aliasIndex);
                                Element aliasElement = (Element) aliasNode;
                                String aliasName = aliasElement.getAttribute("name");
                                String aliasTarget = aliasElement.getAttribute("to");
                                String aliasWeight = aliasElement.getAttribute("weight");
                                // An alias stores its target family and a weight that is null when
                                // missing or not a number; a repeated alias name overwrites the
                                // earlier one.
                                aliases.put(aliasName, new Pair(aliasTarget, TextHelpers.toIntOrNull(aliasWeight)));
                            }
                        } catch (Exception exception) {
                            // An unreadable configuration file is skipped.
                        }
                    }
                    // Common family names come first, so they lead the list even if no
                    // configuration declared them.
                    List preferred = ArrayUtils.asList(new String[]{"sans-serif-medium", "sans-serif", "sans-serif-light", "sans-serif-condensed", "serif", "monospace", "serif-monospace", "casual", "cursive", "sans-serif-smallcaps"});
                    Set familyNames = families.keySet();
                    ArrayList withFamilies = ListUtils.plus(preferred, familyNames);
                    Set aliasNames = aliases.keySet();
                    // Concatenates preferred names, parsed family names and alias names, in that
                    // order, before ListUtils.distinct.
                    List candidates = ListUtils.distinct(ListUtils.plus(withFamilies, aliasNames));
                    Iterable selected;
                    // Only the first 256 candidates are kept, e.g. with 300 names the copy stops
                    // when taken reaches 256.
                    if (256 < candidates.size()) {
                        ArrayList limited = new ArrayList(256);
                        Iterator candidateIterator = candidates.iterator();
                        int taken = 0;
                        while (candidateIterator.hasNext()) {
                            limited.add(candidateIterator.next());
                            taken++;
                            if (taken == 256) {
                                break;
                            }
                        }
                        int size = limited.size();
                        if (size == 0) {
                            selected = EmptyList.INSTANCE;
                        } else if (size != 1) {
                            selected = limited;
                        } else {
                            selected = WidgetHelper.singletonListOf(limited.get(0));
                        }
                    } else {
                        selected = ListUtils.toList(candidates);
                    }
                    ArrayList entries = new ArrayList(CollectionUtils.sizeOrDefault(selected));
                    for (Object selectedName : selected) {
                        String familyName = (String) selectedName;
                        // Each name is resolved twice through families and aliases with different
                        // numeric arguments, and the second result serves as the preview, falling
                        // back to the first when null.
                        FontFace primaryFace = FontResolver.resolve(families, aliases, familyName, 56);
                        FontFace previewFace = FontResolver.resolve(families, aliases, familyName, 16);
                        if (previewFace == null) {
                            previewFace = primaryFace;
                        }
                        String displayName;
                        // One family name gets a fixed display name instead of one taken from its
                        // file.
                        if (WidgetHelper.objectsEqual(familyName, "sec-400")) {
                            displayName = "Samsung One UI";
                        } else if (primaryFace == null) {
                            // With no resolved face the raw family name doubles as the display
                            // name, e.g. casual is labelled casual (casual).
                            displayName = familyName;
                        } else {
                            // The display name comes from the resolved file name, e.g.
                            // Foo-Bar-Regular.ttf loses .ttf and then -Regular, and its hyphens
                            // become spaces, giving Foo Bar.
                            String name = primaryFace.file.getName();
                            int extensionStart = name.lastIndexOf(".", name.length() - 1);
                            if (extensionStart != -1) {
                                name = name.substring(0, extensionStart);
                            }
                            Pattern pattern = Pattern.compile("-Regular$");
                            String stripped = pattern.matcher(name).replaceAll("");
                            displayName = stripped.replace('-', ' ');
                        }
                        // The label is the display name followed by the family name in
                        // parentheses; with no face at all the file is null and the index 0.
                        entries.add(new SystemFontFamily(familyName, displayName + " (" + familyName + ")", previewFace != null ? previewFace.file : null, previewFace != null ? previewFace.index : 0));
                    }
                    int position = 0;
                    int total = entries.size();
                    int previews;
                    if (entries.isEmpty()) {
                        previews = 0;
                    } else {
                        int entryCount = entries.size();
                        previews = 0;
                        while (position < entryCount) {
                            Object item = entries.get(position);
                            position++;
                            SystemFontFamily family = (SystemFontFamily) item;
                            // Counts entries that have a preview file at index 0; the check throws
                            // only if the count wraps past Integer.MAX_VALUE.
                            if (family.file != null && family.index == 0 && ++previews < 0) {
                                throw new ArithmeticException("Count overflow has happened.");
                            }
                        }
                    }
                    Log.i("xVMSWidget", "System font families=" + total + ", previews=" + previews);
                    return entries;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves invoke unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
