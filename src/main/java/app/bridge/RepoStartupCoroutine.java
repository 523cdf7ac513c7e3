/*
 * Launches three independent child coroutines in the given scope, each running one collector
 * against the same activity. EmptyCoroutineContext adds nothing to the scope's context, and with
 * DEFAULT start each launch is scheduled at once. runAction returns Unit without waiting for any
 * of them, and cancelling the scope cancels all three.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import pl.velnetra.awo.offline.MainActivity;

/* Starts the three collectors of MainActivity in the given coroutine scope. */
public final class RepoStartupCoroutine {

    /**
     * Stored untyped and cast back in runAction; assigning a non-CoroutineScope value makes
     * runAction throw ClassCastException.
     */
    public Object scope;

    public final MainActivity activity;

    public RepoStartupCoroutine(MainActivity mainActivity, CoroutineScope scope) {
        this.scope = scope;
        this.activity = mainActivity;
    }

    public final Object runAction() {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        MainActivity mainActivity = this.activity;
        // The launch order only sets scheduling order; no collector waits for another.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new CollectFlowCoroutine(mainActivity).runAction((Continuation) cont));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new CollectStateCoroutine(mainActivity).runAction((Continuation) cont));
        // The cache's rows and download outcomes.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new CollectPacksCoroutine(mainActivity).runAction(cont));
        return Unit.INSTANCE;
    }
}
