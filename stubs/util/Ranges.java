// Stands for kotlin.ranges.RangesKt.until(Int, Int).
package util;

import kotlin.ranges.RangesKt;
import range.IndexRange;

public final class Ranges {
    private Ranges() {
    }

    public static IndexRange until(int from, int to) {
        return new IndexRange(RangesKt.until(from, to));
    }
}
