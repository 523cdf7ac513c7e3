// Stands for androidx.collection.SparseArrayCompat (its mValues and mSize fields, private there).
package arrays;

public final class ObjectList {
    public Object[] items = new Object[10];
    public int size;
}
