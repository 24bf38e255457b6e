/*
 * Value type for one font face: the font file, its weight, an italic flag and its index within the
 * file. Equality, hashing and text all use all four fields.
 */
package unnamed;

import java.io.File;

public final class FontFace {

    public final boolean italic;

    public final int index;

    public final File file;

    public final int weight;

    public FontFace(File file, int weight, boolean italic, int index) {
        this.file = file;
        this.weight = weight;
        this.italic = italic;
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof FontFace) && this.file.equals(((FontFace) obj).file) && this.weight == ((FontFace) obj).weight && this.italic == ((FontFace) obj).italic && this.index == ((FontFace) obj).index);
    }

    @Override
    public final int hashCode() {
        // Hash folds the fields in declaration order with factor 31, e.g. file hash h, weight 400,
        // not italic, index 0 gives ((h*31+400)*31+1237)*31+0.
        int fileHash = this.file.hashCode() * 31;
        int weightHash = (Integer.hashCode(this.weight) + fileHash) * 31;
        int italicHash = (Boolean.hashCode(this.italic) + weightHash) * 31;
        return Integer.hashCode(this.index) + italicHash;
    }

    @Override
    public final String toString() {
        return "Face(file=" + this.file + ", weight=" + this.weight + ", italic=" + this.italic + ", index=" + this.index + ")";
    }
}
