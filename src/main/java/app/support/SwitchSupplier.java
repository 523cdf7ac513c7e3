/*
 * A no-argument function that acts on its payload according to kind. 0 checks that a Job is still
 * active, 1 registers an observer, 2 wraps a Target, and any other kind builds a CacheManager for
 * the app.
 */
package app.support;

import app.bridge.CacheManager;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;
import pl.velnetra.awo.offline.AwoApp;
import registry.RegistryObserver;
import registry.RegistryOwner;
import wrap.Target;
import wrap.Wrapper;

import kotlin.Unit;

public final class SwitchSupplier implements Function0 {
    public final int kind;
    public final Object payload;

    public SwitchSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        int which = this.kind;
        Object obj = this.payload;
        switch (which) {
            case 0:
                Job job = (Job) obj;
                // Null job gives null; an active job gives Unit; a finished or cancelled job
                // throws its cancellation exception.
                if (job != null) {
                    if (!job.isActive()) {
                        throw job.getCancellationException();
                    }
                } else {
                    result = null;
                }
                return result;
            case 1:
                ((androidx.lifecycle.w_2) obj).d().a(new RegistryObserver((RegistryOwner) obj, 0));
                return result;
            case 2:
                Target target = (Target) obj;
                return new Wrapper(target);
            default:
                AwoApp awoApp = (AwoApp) obj;
                int stability = AwoApp.stability;
                return new CacheManager(awoApp);
        }
    }
}
