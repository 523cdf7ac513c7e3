// Stands for androidx.lifecycle.ViewModel (shrunk name e0_2): b() = onCleared(), a() = the internal clear().
package androidx.lifecycle;

public abstract class e0_2 extends ViewModel {
    @Override
    protected void onCleared() {
        b();
    }

    protected void b() {
    }

    public final void a() {
        clear$lifecycle_viewmodel_release();
    }
}
