package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import pl.velnetra.awo.offline.MainActivity;

/* App callback of RepoViewBinder, run when the import failure dialog closes (kind 1): an import that was to open its pack opens what is stored of it. */
public final class ImportFailureDismissAction implements Function0<Unit> {
    public final int kind;
    public final Object event;
    public final MainActivity activity;

    public ImportFailureDismissAction(int kind, Object event, MainActivity activity) {
        this.kind = kind;
        this.event = event;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        // The kind 1 event of this callback is an ImportEvent.
        ImportEvent importEvent = (ImportEvent) this.event;
        // An import that was not to open anything does nothing when the dialog closes.
        if (importEvent.openAfter) {
            this.activity.completeImport(importEvent.packId, false);
        }
        return Unit.INSTANCE;
    }
}
