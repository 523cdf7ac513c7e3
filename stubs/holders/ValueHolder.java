// Stands for the library's mutable value holder (a single value field).
package holders;

public final class ValueHolder {
    public Object value;
}
