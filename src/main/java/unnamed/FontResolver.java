package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Finds the face of a family: alias chains are followed (at most 8 steps, the alias weight
 * replacing the requested one), then the non-italic face nearest the weight (400) is taken.
 * Without bit 32 in mode (the preview, 16) only faces at collection index 0 qualify.
 */
public final class FontResolver {
    private FontResolver() {
    }

    public static FontFace resolve(Map families, Map aliases, String name, int mode) {
        int weight = 400;
        String current = name;
        for (int depth = 0; !families.containsKey(current); depth++) {
            Pair alias = (Pair) aliases.get(current);
            if (alias == null || depth >= 8) {
                return null;
            }
            current = (String) alias.first;
            if (alias.second != null) {
                weight = (Integer) alias.second;
            }
        }
        FontFace best = null;
        for (Object item : (List) families.get(current)) {
            FontFace face = (FontFace) item;
            if ((mode & 32) == 0 && face.index != 0) {
                continue;
            }
            if (best == null || (face.italic ? 1 : 0) < (best.italic ? 1 : 0)
                    || face.italic == best.italic && Math.abs(face.weight - weight) < Math.abs(best.weight - weight)) {
                best = face;
            }
        }
        return best;
    }
}
