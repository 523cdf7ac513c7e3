package app.bridge;

import app.familystatus.StatusSyncManager;

/**
 * Coroutine step that runs one status sync for the given device and request, then completes with
 * the unit value.
 */
public final class SaveEntryContinuation extends Y0.f_2 implements g1.p_2 {
    public final p1.O_2 request;
    public final StatusSyncManager repository;
    public final String deviceId;

    public SaveEntryContinuation(StatusSyncManager repository, String deviceId, p1.O_2 request, W0.d_2 continuation) {
        super(continuation);
        this.repository = repository;
        this.deviceId = deviceId;
        this.request = request;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        // Builds a fresh instance bound to the new continuation before running it, so each
        // invocation has its own state.
        return ((SaveEntryContinuation) h((W0.d_2) obj2, (p1.p_2) obj)).i(T0.h_2.a);
    }

    @Override
    public final W0.d_2 h(W0.d_2 continuation, Object obj) {
        return new SaveEntryContinuation(this.repository, this.deviceId, this.request, continuation);
    }

    @Override
    public final Object i(Object obj) {
        // Rethrows if the resumed value carries a failure, so a failed resume never reaches the
        // sync call.
        y1.b_2.C(obj);
        StatusSyncManager.syncStatuses(this.repository, this.deviceId, this.request);
        return T0.h_2.a;
    }
}
