/*
 * Immutable pair of long values named start and end.
 */
package app.bridge;

public final class TimeRange {
    public final long end;
    public final long start;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
