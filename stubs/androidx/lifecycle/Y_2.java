// Stands for androidx.lifecycle.LegacySavedStateHandleController (shrunk name Y_2): a = attachHandleIfNeeded.
package androidx.lifecycle;

import androidx.savedstate.SavedStateRegistry;

public final class Y_2 {
    private Y_2() {
    }

    public static void a(ViewModel viewModel, SavedStateRegistry registry, Lifecycle lifecycle) {
        LegacySavedStateHandleController.attachHandleIfNeeded(viewModel, registry, lifecycle);
    }
}
