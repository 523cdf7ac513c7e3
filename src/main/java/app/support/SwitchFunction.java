/*
 * A one-argument function that acts on its payload according to kind. 0 runs a SwitchSupplier, 1
 * forwards the argument to an Emitter, 2 returns a holder's value, 3 renders an element as text, 4
 * asks a provider for a value, and 5 completes a Completer with null.
 */
package app.support;

import async.Completer;
import async.Handle;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import emit.Emitter;
import kotlin.jvm.functions.Function1;
import holders.ValueHolder;
import kotlin.jvm.internal.Intrinsics;
import providers.ValueProvider;

public final class SwitchFunction implements Function1 {
    public final int kind;
    public final Object payload;

    public SwitchFunction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Fixes kind 5, which the default branch handles; the Handle argument is not stored.
     */
    public SwitchFunction(Completer payload, Handle supplier) {
        this.kind = 5;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                SwitchSupplier supplier = (SwitchSupplier) payload;
                ((Integer) obj).getClass();
                supplier.invoke();
                return Unit.INSTANCE;
            case 1:
                Emitter target = (Emitter) payload;
                // Reading sink throws NullPointerException when the emitter is null, before emit
                // runs.
                target.sink.getClass();
                target.emit(obj);
                return Unit.INSTANCE;
            case 2:
                ValueHolder holder = (ValueHolder) payload;
                obj = (Void) obj;
                return holder.value;
            case 3:
                AbstractCollection collection = (AbstractCollection) payload;
                // An identity check, so a collection that contains itself prints a marker instead
                // of recursing into its own text.
                if (obj == collection) {
                    return "(this Collection)";
                }
                return String.valueOf(obj);
            case 4:
                ValueProvider provider = (ValueProvider) payload;
                Intrinsics.checkNotNullParameter(obj, "it");
                return provider.provide();
            default:
                Completer callback = (Completer) payload;
                Throwable th = (Throwable) obj;
                // The throwable is ignored; the callback completes with null whatever the failure
                // was.
                callback.complete(null);
                return Unit.INSTANCE;
        }
    }
}
