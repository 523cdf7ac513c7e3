/*
 * List entry that carries only a display name.
 */
package app.bridge;

public final class NamedItem extends ItemEntry {
    public final String name;

    public NamedItem(String name) {
        super();
        this.name = name;
    }
}
