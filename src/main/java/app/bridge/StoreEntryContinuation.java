package app.bridge;

import app.familystatus.StatusSyncManager;
import async.Resumable;
import events.EventSink;
import events.Scope;
import functions.Binary;
import helpers.Support;
import lang.Done;
import tasks.SuspendBlock;

/** Coroutine body that runs {@link StatusSyncManager#syncStatuses}. */
public final class StoreEntryContinuation extends SuspendBlock implements Binary {
    public final String deviceId;
    public final StatusSyncManager statusSync;
    public final EventSink store;

    public StoreEntryContinuation(StatusSyncManager statusSync, String deviceId,
                                  EventSink store, Resumable continuation) {
        super(continuation);
        this.statusSync = statusSync;
        this.deviceId = deviceId;
        this.store = store;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Scope scope2 = (Scope) scope;
        return ((StoreEntryContinuation) create(
                (Resumable) continuation,
                scope2)
        ).resume(Done.INSTANCE);
    }

    @Override
    final public Object resume(Object result) {
        Support.throwOnFailure(result);
        String deviceId = this.deviceId;
        EventSink store = this.store;
        StatusSyncManager.syncStatuses(statusSync, deviceId, store);
        return Done.INSTANCE;
    }
    @Override
    public final Resumable create(Resumable continuation, Object scope) {
        String deviceId = this.deviceId;
        EventSink store = this.store;
        return new StoreEntryContinuation(statusSync, deviceId, store, continuation);
    }
}
