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

import pl.velnetra.awo.offline.MainActivity;

import r.j0_2;

import app.core.Formats;
import app.core.ImportConflict;
import app.core.ImportFailure;
import app.core.ImportResult;
import app.core.ImportSuccess;

/* Flow collector bound to MainActivity: kind 0 renders the pack list, any other kind handles repository events. */
public final class RepoViewBinder implements s1.b_2 {

    public final int kind;

    public final MainActivity activity;

    public RepoViewBinder(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object a(Object value, Y0.b_2 continuation) {
        switch (this.kind) {
            case 0:
                return render((List<PageInfo>) value);
            default:
                return onEvent((RepoEvent) value);
        }
    }

    public final h1.a_2 functionDelegate() {
        switch (this.kind) {
            case 0:
                return new h1.a_2(this.activity, "render", "render(Ljava/util/List;)V");
            default:
                return new h1.a_2(this.activity, "onEvent", "onEvent(Lpl/velnetra/awo/offline/RepoEvent;)V");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                return obj instanceof s1.b_2 && obj instanceof RepoViewBinder ? functionDelegate().equals(((RepoViewBinder) obj).functionDelegate()) : false;
            default:
                return obj instanceof s1.b_2 && obj instanceof RepoViewBinder ? functionDelegate().equals(((RepoViewBinder) obj).functionDelegate()) : false;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                return functionDelegate().hashCode();
            default:
                return functionDelegate().hashCode();
        }
    }

    public final Object render(List<PageInfo> list) {
        MainActivity mainActivity = this.activity;
        HashMap packViews = mainActivity.packViews;
        View emptyView = mainActivity.empty;
        if (emptyView == null) {
            h1.h_2.g("empty");
            throw null;
        }
        emptyView.setVisibility(list.isEmpty() ? 0 : 8);
        ArrayList ids = new ArrayList(U0.k_2.H(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ids.add(((PageInfo) it.next()).id);
        }
        packViews.keySet().retainAll(U0.i.T(ids));
        for (PageInfo pageInfo : list) {
            String key = pageInfo.id;
            Object cached = packViews.get(key);
            if (cached == null) {
                String id = pageInfo.id;
                LayoutInflater inflater = mainActivity.getLayoutInflater();
                LinearLayout linearLayout = mainActivity.packList;
                if (linearLayout == null) {
                    h1.h_2.g("packList");
                    throw null;
                }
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
            h1.h_2.d(cancelButton, "findViewById(...)");
            cancelButton.setVisibility(pullInfo != null ? 0 : 8);
            T0.b_2 status = (pullInfo == null || pullInfo.total > 0) ? pullInfo != null ? new T0.b_2(mainActivity.getString(2131624024, new Object[]{Integer.valueOf(pullInfo.total <= 0 ? 0 : y.c_2.h((int) ((100 * pullInfo.downloaded) / pullInfo.total), 100)), Formats.formatSize(pullInfo.downloaded), Formats.formatSize(pullInfo.total)}), null) : !pageInfo.installed ? new T0.b_2(mainActivity.getString(2131624026), Integer.valueOf(2131034200)) : pageInfo.updateCount > 0 ? new T0.b_2(mainActivity.getString(2131624025, new Object[]{Integer.valueOf(pageInfo.updateCount)}), Integer.valueOf(2131034200)) : new T0.b_2(mainActivity.getString(2131624022), Integer.valueOf(2131034199)) : new T0.b_2(mainActivity.getString(2131624023), null);
            String statusLabel = (String) status.M;
            Integer statusColor = (Integer) status.N;
            statusText.setText(statusLabel);
            if (statusColor != null) {
                statusText.setTextColor(mainActivity.getColor(statusColor.intValue()));
            } else {
                statusText.setTextColor(((TextView) row.findViewById(2131230799)).getCurrentTextColor());
            }
            if (pullInfo != null) {
                long total = pullInfo.total;
                progressBar.setIndeterminate(total <= 0);
                progressBar.setProgress(total <= 0 ? 0 : y.c_2.h((int) ((pullInfo.downloaded * 100) / total), 100));
            }
        }
        LinearLayout packList = mainActivity.packList;
        if (packList == null) {
            h1.h_2.g("packList");
            throw null;
        }
        l1.a_2 childIndices = y.c_2.B(0, packList.getChildCount());
        ArrayList shownRows = new ArrayList(U0.k_2.H(childIndices));
        Iterator<Integer> indexIterator = childIndices.iterator();
        while (indexIterator.hasNext()) {
            int index = ((l1.b_2) indexIterator).nextInt();
            LinearLayout currentList = mainActivity.packList;
            if (currentList == null) {
                h1.h_2.g("packList");
                throw null;
            }
            shownRows.add(currentList.getChildAt(index));
        }
        ArrayList wantedRows = new ArrayList(U0.k_2.H(ids));
        Iterator idIterator = ids.iterator();
        while (idIterator.hasNext()) {
            wantedRows.add((View) packViews.get((String) idIterator.next()));
        }
        // Rebuild the list only when the order or set of rows changed.
        if (!shownRows.equals(wantedRows)) {
            LinearLayout clearedList = mainActivity.packList;
            if (clearedList == null) {
                h1.h_2.g("packList");
                throw null;
            }
            clearedList.removeAllViews();
            Iterator addIterator = ids.iterator();
            while (addIterator.hasNext()) {
                View rowView = (View) packViews.get((String) addIterator.next());
                LinearLayout targetList = mainActivity.packList;
                if (targetList == null) {
                    h1.h_2.g("packList");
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
                    mainActivity.getWindow().addFlags(128);
                    return T0.h_2.a;
                }
            }
        }
        mainActivity.getWindow().clearFlags(128);
        return T0.h_2.a;
    }

    public final Object onEvent(RepoEvent event) {
        MainActivity mainActivity = this.activity;
        if (event instanceof MessageEvent) {
            String string = mainActivity.getString(2131624027, ((MessageEvent) event).message);
            h1.h_2.d(string, "getString(...)");
            mainActivity.showMessage(string);
        } else {
            if (!(event instanceof ImportEvent)) {
                throw new F.e_2();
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
                if (changedCount == 0) {
                    string = mainActivity.getString(2131624031, name, Long.valueOf(version));
                } else {
                    string = mainActivity.getString(2131624028, new Object[]{name, version, Formats.formatSize(success.downloadBytes)});
                }
                mainActivity.showMessage(string);
                if (openAfter) {
                    mainActivity.completeImport(packId, false);
                }
            } else if (result instanceof ImportConflict) {
                if (openAfter) {
                    mainActivity.completeImport(packId, true);
                } else {
                    ImportConflict conflict = (ImportConflict) result;
                    mainActivity.confirmImport(packId, name, conflict.manifest, conflict.existing, conflict.incoming, false);
                }
            } else {
                if (!(result instanceof ImportFailure)) {
                    throw new F.e_2();
                }
                String title = mainActivity.getString(2131624029);
                String message = ((ImportFailure) result).message;
                j0_2 onDismiss = new j0_2(1, event, mainActivity);
                K0.a_2 builder = new K0.a_2(mainActivity);
                h.c_2 params = (h.c_2) builder.b;
                params.d = title;
                params.f = message;
                builder.d(android.R.string.ok, null);
                params.l = new DismissListener(onDismiss);
                builder.e();
            }
        }
        return T0.h_2.a;
    }
}
