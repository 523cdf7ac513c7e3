// Stands for androidx.lifecycle.SavedStateViewModelFactory (shrunk name c0_2): P and Q are its private lifecycle and savedStateRegistry.
package androidx.lifecycle;

import androidx.savedstate.SavedStateRegistry;

public abstract class c0_2 implements g0 {
    public Lifecycle P;
    public SavedStateRegistry Q;
}
