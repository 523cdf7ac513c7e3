/*
 * Immutable pair of long bounds; nothing here checks that start is not after end.
 */
package app.support;

public final class LongRange {
    public final long end;
    public final long start;

    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
