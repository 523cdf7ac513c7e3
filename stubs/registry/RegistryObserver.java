// Stands for the library's lifecycle observer built for a registry owner (kind 0); no public form.
package registry;

import androidx.lifecycle.DefaultLifecycleObserver;

public final class RegistryObserver implements DefaultLifecycleObserver {
    private final RegistryOwner owner;
    private final int kind;

    public RegistryObserver(RegistryOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
