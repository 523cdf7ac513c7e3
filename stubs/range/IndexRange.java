// Stands for kotlin.ranges.IntRange, its last property read as a field.
package range;

import kotlin.ranges.IntRange;

public final class IndexRange {
    public final int last;

    public IndexRange(IntRange range) {
        this.last = range.getLast();
    }
}
