/*
 * Coroutine body that asks the StatusSyncManager to sync statuses for one device id with the given
 * request callback. invoke builds a fresh copy bound to the supplied continuation through create
 * and runs it with Unit. invokeSuspend first rethrows any failure passed in as the resume value,
 * then makes the sync call and returns Unit directly.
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

public final class SaveEntryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ResultCallback request;
    public final StatusSyncManager repository;
    public final String deviceId;

    public SaveEntryContinuation(StatusSyncManager repository, String deviceId, ResultCallback request, Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.deviceId = deviceId;
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveEntryContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveEntryContinuation(this.repository, this.deviceId, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        this.repository.syncStatuses(this.deviceId, this.request);
        return Unit.INSTANCE;
    }
}
