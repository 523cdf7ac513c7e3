// Stands for androidx.emoji2.text.MetadataRepo.Node (package-private there): a code point trie of glyph entries.
package emoji;

import android.util.SparseArray;

public final class GlyphTree {
    private final SparseArray<GlyphTree> children;
    private GlyphEntry entry;

    public GlyphTree(int defaultChildrenSize) {
        children = new SparseArray<>(defaultChildrenSize);
    }

    public void add(GlyphEntry data, int start, int end) {
        int codepoint = data.codepointAt(start);
        GlyphTree node = children.get(codepoint);
        if (node == null) {
            node = new GlyphTree(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.add(data, start + 1, end);
        } else {
            node.entry = data;
        }
    }
}
