/*
 * One-argument callback whose mode decides what the holder and the argument are. Mode 0 takes a
 * MainActivity holder and a new page name, and starts a RenamePageCoroutine for the id. Other
 * modes take a CacheManager holder and a DownloadProgress and record it: the progress map always
 * gets the new value, while the page list flow is updated at most once per 200 ms per id until the
 * download completes.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import pl.velnetra.awo.offline.MainActivity;

public final class RecordSaveAction implements Function1 {
    public final Object holder;
    public final String id;

    public RecordSaveAction(Object holder, String id, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                String name = (String) obj;
                Unit unit = Unit.INSTANCE;
                Intrinsics.checkNotNullParameter(name, "name");
                MainActivity mainActivity = (MainActivity) this.holder;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new RenamePageCoroutine(mainActivity, this.id, name).runAction(cont));
                return unit;
            }
            default: {
                DownloadProgress longRange = (DownloadProgress) obj;
                Unit unit = Unit.INSTANCE;
                long start = longRange.downloaded;
                long end = longRange.total;
                CacheManager cacheManager = (CacheManager) this.holder;
                ConcurrentHashMap lastRun = cacheManager.lastProgressUpdate;
                final DownloadProgress timeRange = new DownloadProgress(start, end);
                // The progress map is written before the throttle check, so it holds the latest
                // value even when the list update is skipped.
                cacheManager.progressMap.put(this.id, timeRange);
                long now = System.currentTimeMillis();
                // While still in progress, updates closer than 200 ms to the previous one are skipped
                if (start < end) {
                    final Long last = (Long) lastRun.get(this.id);
                    // A missing entry counts as 0, so the first update for an id always passes.
                    // With last at 1000, now 1150 is skipped and now 1250 passes. Once downloaded
                    // reaches total the check is bypassed, so the final value is always published.
                    if (now - (last != null ? last.longValue() : 0L) < 200L) {
                        return unit;
                    }
                }
                lastRun.put(this.id, Long.valueOf(now));
                final String pageId = this.id;
                MutableStateFlow pagesFlow = cacheManager.pagesFlow;
                Object current;
                ArrayList arrayList;
                // The list is rebuilt from a snapshot and swapped in with compareAndSet. If
                // another thread changed the flow in between, the swap fails and the loop retries
                // on the new value, so concurrent updates for other pages are not lost.
                do {
                    current = pagesFlow.getValue();
                    List<PageInfo> pages = (List<PageInfo>) current;
                    arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(pages, 10));
                    for (PageInfo pageInfo : pages) {
                        PageInfo updated = pageInfo;
                        if (Intrinsics.areEqual(pageInfo.id, pageId)) {
                            // Only the progress field changes; every other field is copied from
                            // the old PageInfo, and entries with other ids keep their instance.
                            updated = new PageInfo(pageInfo.id, pageInfo.name, pageInfo.source, pageInfo.size, pageInfo.createdAt, pageInfo.count, pageInfo.timestamp, pageInfo.pinned, pageInfo.path, pageInfo.modifiedAt, timeRange);
                        }
                        arrayList.add(updated);
                    }
                } while (!pagesFlow.compareAndSet(current, arrayList));
                return unit;
            }
        }
    }

    public final int mode;
}
