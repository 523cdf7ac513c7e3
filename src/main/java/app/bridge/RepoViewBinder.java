/*
 * One class serves as two flow collectors for MainActivity, chosen by kind. Kind 0 takes lists of
 * PageInfo and keeps the pack list view in sync; any other kind takes RepoEvent values and shows
 * messages, import follow-ups or a failure dialog. emit dispatches by kind and finishes without
 * suspending. render reuses row views cached per pack id in the activity's map, drops those for
 * vanished ids, re-adds rows only when their order or set changed, and then sets or clears the
 * keep-screen-on window flag.
 */
package app.bridge;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.AdaptedFunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.flow.FlowCollector;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.velnetra.awo.offline.MainActivity;


import app.core.Formats;
import app.core.ImportConflict;
import app.core.ImportFailure;
import app.core.ImportResult;
import app.core.ImportSuccess;

/* Flow collector bound to MainActivity: kind 0 renders the pack list, any other kind handles repository events. */
public final class RepoViewBinder implements FlowCollector {

    /**
     * 0 selects rendering; every other value selects event handling, so kinds 1 and 7 behave
     * identically.
     */
    public final int kind;

    public final MainActivity activity;

    public RepoViewBinder(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The continuation is unused because both branches complete synchronously.
        switch (this.kind) {
            case 0:
                return render((List<PageInfo>) value);
            default:
                return onEvent((RepoEvent) value);
        }
    }

    public final AdaptedFunctionReference functionDelegate() {
        switch (this.kind) {
            case 0:
                // Within this class the reference serves only equals and hashCode, as an identity
                // for the activity method a binder stands for.
                return new AdaptedFunctionReference(1, this.activity, MainActivity.class, "render", "render(Ljava/util/List;)V", 4);
            default:
                return new AdaptedFunctionReference(1, this.activity, MainActivity.class, "onEvent", "onEvent(Lpl/velnetra/awo/offline/RepoEvent;)V", 4);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                // Equal when the other binder targets the same method on the same activity; any
                // two nonzero kinds compare equal.
                return obj instanceof FlowCollector && obj instanceof RepoViewBinder ? functionDelegate().equals(((RepoViewBinder) obj).functionDelegate()) : false;
            default:
                return obj instanceof FlowCollector && obj instanceof RepoViewBinder ? functionDelegate().equals(((RepoViewBinder) obj).functionDelegate()) : false;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                // Hashes the same delegate that equals compares, so equal binders hash alike.
                return functionDelegate().hashCode();
            default:
                return functionDelegate().hashCode();
        }
    }

    public final Object render(List<PageInfo> list) {
        MainActivity mainActivity = this.activity;
        // Maps pack id to its inflated row view; the activity owns it, and it persists across
        // renders.
        HashMap packViews = mainActivity.getEntries();
        View emptyView = mainActivity.empty;
        if (emptyView == null) {
            // Rendering before the activity has assigned its empty view fails here.
            Intrinsics.throwUninitializedPropertyAccessException("empty");
            throw null;
        }
        // 0 and 8 are View.VISIBLE and View.GONE.
        emptyView.setVisibility(list.isEmpty() ? 0 : 8);
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ids.add(((PageInfo) it.next()).id);
        }
        // Removing through the keySet view also removes the map entries; the stale views stay in
        // the layout until the rebuild below removes them.
        packViews.keySet().retainAll(CollectionsKt.toSet(ids));
        for (PageInfo pageInfo : list) {
            String key = pageInfo.id;
            Object cached = packViews.get(key);
            // A row is inflated only once per id, and its three listeners capture that id, with
            // codes 0, 1 and 2 telling apart the row, the cancel button and the image button.
            if (cached == null) {
                String id = pageInfo.id;
                LayoutInflater inflater = mainActivity.getLayoutInflater();
                LinearLayout linearLayout = mainActivity.packList;
                if (linearLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("packList");
                    throw null;
                }
                // attachToRoot is false, so the row is attached only during the rebuild step.
                View inflated = inflater.inflate(2131427360, linearLayout, false);
                inflated.setOnClickListener(new ItemClickListener(mainActivity, id, 0));
                ((Button) inflated.findViewById(2131230790)).setOnClickListener(new ItemClickListener(mainActivity, id, 1));
                ((ImageButton) inflated.findViewById(2131230841)).setOnClickListener(new ItemClickListener(mainActivity, id, 2));
                packViews.put(key, inflated);
                cached = inflated;
            }
            View row = (View) cached;
            String title = pageInfo.title;
            String pageUrl = pageInfo.url;
            ((TextView) row.findViewById(2131230843)).setText(title);
            String updated = pageInfo.updated;
            ((TextView) row.findViewById(2131230799)).setText(updated == null ? mainActivity.getString(2131623985) : mainActivity.getString(2131623984, new Object[]{Formats.formatDate(updated)}));
            Long itemCount = pageInfo.itemCount;
            ((TextView) row.findViewById(2131230804)).setText(itemCount == null ? mainActivity.getString(2131623989, new Object[]{pageUrl}) : mainActivity.getString(2131623988, new Object[]{itemCount, Formats.formatSize(pageInfo.sizeBytes), pageUrl}));
            TextView statusText = (TextView) row.findViewById(2131230895);
            ProgressBar progressBar = (ProgressBar) row.findViewById(2131230860);
            DownloadProgress pullInfo = pageInfo.progress;
            progressBar.setVisibility(pullInfo != null ? 0 : 8);
            View cancelButton = row.findViewById(2131230790);
            Intrinsics.checkNotNullExpressionValue(cancelButton, "findViewById(...)");
            cancelButton.setVisibility(pullInfo != null ? 0 : 8);
            // The first progress check decides. Progress with total <= 0 gives a fixed uncoloured
            // label. Progress with a positive total gives a percentage, e.g. 1500 of 4000 bytes
            // gives 150000/4000 = 37, capped at 100, plus both sizes. Without progress, an
            // uninstalled pack gets one coloured label. An installed pack with updateCount > 0
            // gets a count label in the same colour, and otherwise it gets a label in a second
            // colour.
            Pair status = (pullInfo == null || pullInfo.total > 0) ? pullInfo != null ? new Pair(mainActivity.getString(2131624024, new Object[]{Integer.valueOf(pullInfo.total <= 0 ? 0 : RangesKt.coerceAtMost((int) ((100 * pullInfo.downloaded) / pullInfo.total), 100)), Formats.formatSize(pullInfo.downloaded), Formats.formatSize(pullInfo.total)}), null) : !pageInfo.installed ? new Pair(mainActivity.getString(2131624026), Integer.valueOf(2131034200)) : pageInfo.updateCount > 0 ? new Pair(mainActivity.getString(2131624025, new Object[]{Integer.valueOf(pageInfo.updateCount)}), Integer.valueOf(2131034200)) : new Pair(mainActivity.getString(2131624022), Integer.valueOf(2131034199)) : new Pair(mainActivity.getString(2131624023), null);
            String statusLabel = (String) status.getFirst();
            Integer statusColor = (Integer) status.getSecond();
            statusText.setText(statusLabel);
            if (statusColor != null) {
                statusText.setTextColor(mainActivity.getColor(statusColor.intValue()));
            } else {
                // Without a colour the text copies the date view's colour, so a row that was
                // coloured earlier is reset.
                statusText.setTextColor(((TextView) row.findViewById(2131230799)).getCurrentTextColor());
            }
            if (pullInfo != null) {
                long total = pullInfo.total;
                // An unknown total shows an indeterminate bar with progress 0.
                progressBar.setIndeterminate(total <= 0);
                // Multiplies before dividing in long arithmetic, and the cap covers downloaded
                // exceeding total.
                progressBar.setProgress(total <= 0 ? 0 : RangesKt.coerceAtMost((int) ((pullInfo.downloaded * 100) / total), 100));
            }
        }
        LinearLayout packList = mainActivity.packList;
        if (packList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("packList");
            throw null;
        }
        IntRange childIndices = RangesKt.until(0, packList.getChildCount());
        // Snapshot of the current children in layout order, for comparison with the wanted order.
        ArrayList shownRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(childIndices, 10));
        Iterator<Integer> indexIterator = childIndices.iterator();
        while (indexIterator.hasNext()) {
            int index = ((IntIterator) indexIterator).nextInt();
            LinearLayout currentList = mainActivity.packList;
            if (currentList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("packList");
                throw null;
            }
            shownRows.add(currentList.getChildAt(index));
        }
        ArrayList wantedRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(ids, 10));
        Iterator idIterator = ids.iterator();
        while (idIterator.hasNext()) {
            // Built in list order; every id has a view here because the loop above filled any
            // gaps.
            wantedRows.add((View) packViews.get((String) idIterator.next()));
        }
        // Rebuild the list only when the order or set of rows changed.
        if (!shownRows.equals(wantedRows)) {
            LinearLayout clearedList = mainActivity.packList;
            if (clearedList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("packList");
                throw null;
            }
            // The rows are reused rather than reinflated, so their listeners and contents survive
            // the reorder.
            clearedList.removeAllViews();
            Iterator addIterator = ids.iterator();
            while (addIterator.hasNext()) {
                View rowView = (View) packViews.get((String) addIterator.next());
                LinearLayout targetList = mainActivity.packList;
                if (targetList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("packList");
                    throw null;
                }
                targetList.addView(rowView);
            }
        }
        // Keep the screen on while any pack is downloading.
        if (!list.isEmpty()) {
            Iterator downloadIterator = list.iterator();
            while (downloadIterator.hasNext()) {
                if (((PageInfo) downloadIterator.next()).progress != null) {
                    // Stops at the first downloading pack found.
                    mainActivity.getWindow().addFlags(128);
                    return Unit.INSTANCE;
                }
            }
        }
        // Reached when the list is empty or no pack has progress.
        mainActivity.getWindow().clearFlags(128);
        return Unit.INSTANCE;
    }

    public final Object onEvent(RepoEvent event) {
        MainActivity mainActivity = this.activity;
        if (event instanceof MessageEvent) {
            // The event's message is substituted into a string resource before it is shown.
            String string = mainActivity.getString(2131624027, ((MessageEvent) event).message);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showMessage(string);
        } else {
            if (!(event instanceof ImportEvent)) {
                // Only MessageEvent and ImportEvent are handled; any other RepoEvent throws.
                throw new NoWhenBranchMatchedException();
            }
            ImportEvent importEvent = (ImportEvent) event;
            ImportResult result = importEvent.result;
            String packId = importEvent.packId;
            boolean openAfter = importEvent.openAfter;
            String name = importEvent.name;
            if (result instanceof ImportSuccess) {
                ImportSuccess success = (ImportSuccess) result;
                int changedCount = success.changedCount;
                long version = success.manifest.version;
                String string;
                // With no changed entries the message carries the name and version only; otherwise
                // it also carries the formatted download size.
                if (changedCount == 0) {
                    string = mainActivity.getString(2131624031, name, Long.valueOf(version));
                } else {
                    string = mainActivity.getString(2131624028, new Object[]{name, version, Formats.formatSize(success.downloadBytes)});
                }
                mainActivity.showMessage(string);
                if (openAfter) {
                    // Success with openAfter passes false to completeImport, while a conflict with
                    // openAfter passes true.
                    mainActivity.completeImport(packId, false);
                }
            } else if (result instanceof ImportConflict) {
                if (openAfter) {
                    mainActivity.completeImport(packId, true);
                } else {
                    ImportConflict conflict = (ImportConflict) result;
                    // Without openAfter a conflict goes to confirmImport with the existing and
                    // incoming data.
                    mainActivity.confirmImport(packId, name, conflict.manifest, conflict.existing, conflict.incoming, false);
                }
            } else {
                if (!(result instanceof ImportFailure)) {
                    throw new NoWhenBranchMatchedException();
                }
                String title = mainActivity.getString(2131624029);
                String message = ((ImportFailure) result).message;
                // The dismiss action gets the event and activity, and it runs on any dismissal of
                // the dialog.
                ImportFailureDismissAction onDismiss = new ImportFailureDismissAction(1, event, mainActivity);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                // A null listener means OK only dismisses, which still fires the dismiss listener.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DismissCallbackListener(onDismiss));
                builder.show();
            }
        }
        return Unit.INSTANCE;
    }
}
