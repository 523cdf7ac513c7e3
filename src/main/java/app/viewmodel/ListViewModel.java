/*
 * A view model holding an ObjectList store, built by the kind-0 ViewModelFactory. b() sets the
 * store's size to zero when the store reports no items.
 */
package app.viewmodel;

import androidx.lifecycle.e0_2;

import arrays.ObjectList;

public class ListViewModel extends e0_2 {

    public static final ViewModelFactory FACTORY = new ViewModelFactory(0);
    public final ObjectList store = new ObjectList();

    @Override
    public final void b() {
        ObjectList list = this.store;
        int size = list.size;
        // With size at most zero the loop body never runs, so only the size is written.
        if (size <= 0) {
            Object[] items = list.items;
            for (int index = 0; index < size; index++) {
                items[index] = null;
            }
            list.size = 0;
            return;
        }
        // A non-empty store is never cleared here; this path always throws.
        Object[] items2 = list.items;
        if (items2.length <= 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        items2[0].getClass();
        throw new ClassCastException();
    }
}
