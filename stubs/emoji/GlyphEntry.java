// Stands for androidx.emoji2.text.TypefaceEmojiRasterizer: one metadata item of a repo's list (table = getMetadataItem).
package emoji;

import app.util.StateHolder;
import fonts.FontMetadataList;
import fonts.FontTable;

public final class GlyphEntry {
    private final StateHolder repo;
    private final int index;

    public GlyphEntry(StateHolder repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public FontTable table() {
        return ((FontMetadataList) repo.source).tableAt(6, index);
    }

    int codepointAt(int position) {
        return table().intAt(16, position);
    }
}
