package app.bridge;

import pl.velnetra.awo.offline.MainActivity;

/* Starts the two collectors of MainActivity in the given coroutine scope. */
public final class RepoStartupCoroutine extends Y0.f_2 implements g1.p_2 {

    public Object scope;

    public final MainActivity activity;

    public RepoStartupCoroutine(MainActivity mainActivity, W0.d_2 completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object d(Object receiver, Object completion) {
        p1.p_2 coroutineScope = (p1.p_2) receiver;
        RepoStartupCoroutine coroutine = (RepoStartupCoroutine) h((W0.d_2) completion, coroutineScope);
        T0.h_2 unit = T0.h_2.a;
        coroutine.i(unit);
        return unit;
    }

    @Override
    public final W0.d_2 h(W0.d_2 completion, Object receiver) {
        RepoStartupCoroutine repoStartupCoroutine = new RepoStartupCoroutine(this.activity, completion);
        repoStartupCoroutine.scope = receiver;
        return repoStartupCoroutine;
    }

    @Override
    public final Object i(Object result) {
        y1.b_2.C(result);
        p1.p_2 coroutineScope = (p1.p_2) this.scope;
        MainActivity mainActivity = this.activity;
        p1.s_2.i(coroutineScope, null, new CollectFlowCoroutine(mainActivity, null), 3);
        p1.s_2.i(coroutineScope, null, new CollectStateCoroutine(mainActivity, null), 3);
        return T0.h_2.a;
    }
}
