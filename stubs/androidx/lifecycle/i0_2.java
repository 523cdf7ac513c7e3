// Stands for androidx.lifecycle.ViewModelProvider's companion (shrunk name i0_2): b = VIEW_MODEL_KEY.
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class i0_2 {
    public static final CreationExtras.Key<String> b = ViewModelProvider.VIEW_MODEL_KEY;

    private i0_2() {
    }
}
