// Stands for the library's shared empty default value (a sentinel).
package defaults;

public final class Defaults {
    public static final Object empty = new Object();

    private Defaults() {
    }
}
