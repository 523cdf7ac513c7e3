// Stands for androidx.lifecycle.LifecycleOwner (shrunk name w_2): d() = getLifecycle(), and its a(observer) = Lifecycle.addObserver.
package androidx.lifecycle;

public interface w_2 extends LifecycleOwner {
    default Registry d() {
        return new Registry(getLifecycle());
    }

    final class Registry {
        private final Lifecycle lifecycle;

        Registry(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        public void a(LifecycleObserver observer) {
            lifecycle.addObserver(observer);
        }
    }
}
