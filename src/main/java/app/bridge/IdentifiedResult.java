/*
 * List entry that pairs an id and a display name with a LoadResult and a boolean flag, all fixed
 * at construction.
 */
package app.bridge;

import app.support.LoadResult;

public final class IdentifiedResult extends ItemEntry {
    public final String id;
    public final String name;
    public final LoadResult result;
    public final boolean flag;

    public IdentifiedResult(String id, String name, LoadResult result, boolean flag) {
        super();
        this.id = id;
        this.name = name;
        this.result = result;
        this.flag = flag;
    }
}
