/*
 * Wraps one call to StatusSyncManager.syncStatuses as a Kotlin suspend lambda that takes a
 * coroutine scope. The coroutine machinery calls invoke, which uses create to make a fresh
 * instance bound to the given continuation and runs its body. invokeSuspend first rethrows a
 * failed resume result, then calls syncStatuses with the captured device ID and callback and
 * completes with Unit.
 */
package app.bridge;

import app.familystatus.StatusSyncManager;
import app.support.ResultCallback;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Coroutine body that runs {@link StatusSyncManager#syncStatuses}. */
public final class StoreEntryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String deviceId;
    public final StatusSyncManager statusSync;
    public final ResultCallback store;

    public StoreEntryContinuation(StatusSyncManager statusSync, String deviceId,
                                  ResultCallback store, Continuation continuation) {
        // Arity 2: the scope and the continuation.
        super(2, continuation);
        this.statusSync = statusSync;
        this.deviceId = deviceId;
        this.store = store;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope scope2 = (CoroutineScope) scope;
        return ((StoreEntryContinuation) create(
                scope2,
                (Continuation) continuation)
        ).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    final public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String deviceId = this.deviceId;
        ResultCallback store = this.store;
        statusSync.syncStatuses(deviceId, store);
        return Unit.INSTANCE;
    }
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        String deviceId = this.deviceId;
        ResultCallback store = this.store;
        // Copies the captured values into a new instance, so each start has its own continuation
        // state.
        return new StoreEntryContinuation(statusSync, deviceId, store, continuation);
    }
}
