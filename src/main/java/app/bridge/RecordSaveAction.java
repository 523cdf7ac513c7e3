package app.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.support.LongRange;
import pl.velnetra.awo.offline.MainActivity;

/**
 * Mode 0 renames a page; other modes record download progress for a page and publish it to the
 * page list.
 */
public final class RecordSaveAction implements g1.l_2 {
    public final Object holder;
    public final String id;

    public RecordSaveAction(Object obj, String str, int mode) {
        this.mode = mode;
        this.holder = obj;
        this.id = str;
    }

    @Override
    public final Object f(Object obj) {
        switch (mode) {
            case 0: {
                String name = (String) obj;
                T0.h_2 unit = T0.h_2.a;
                int marker = MainActivity.initMarker;
                h1.h_2.e(name, "name");
                MainActivity mainActivity = (MainActivity) this.holder;
                p1.s_2.i(androidx.lifecycle.Y_2.d(mainActivity), null, new RenamePageCoroutine(mainActivity, this.id, name, null), 3);
                return unit;
            }
            default: {
                LongRange longRange = (LongRange) obj;
                T0.h_2 unit = T0.h_2.a;
                long start = longRange.start;
                long end = longRange.end;
                CacheManager cacheManager = (CacheManager) this.holder;
                ConcurrentHashMap lastRun = cacheManager.lastProgressUpdate;
                final TimeRange timeRange = new TimeRange(start, end);
                // The latest range is always stored, even when the list update below is throttled.
                cacheManager.progressMap.put(this.id, timeRange);
                long now = System.currentTimeMillis();
                // While still in progress, updates closer than 200 ms to the previous one are skipped
                if (start < end) {
                    final Long last = (Long) lastRun.get(this.id);
                    if (now - (last != null ? last.longValue() : 0L) < 200L) {
                        return unit;
                    }
                }
                lastRun.put(this.id, Long.valueOf(now));
                final String pageId = this.id;
                s1.g_2 pagesFlow = cacheManager.pagesFlow;
                Object current;
                ArrayList arrayList;
                // Compare-and-set loop: rebuilds the list from the current value and retries if
                // another writer changed it meanwhile.
                do {
                    current = pagesFlow.c();
                    List<PageInfo> pages = (List<PageInfo>) current;
                    arrayList = new ArrayList(U0.k_2.H(pages));
                    for (PageInfo pageInfo : pages) {
                        PageInfo updated = pageInfo;
                        if (h1.h_2.a(pageInfo.id, pageId)) {
                            // Only the matching page is replaced, with the new range as its
                            // progress; other pages are kept as they are.
                            updated = new PageInfo(pageInfo.id, pageInfo.name, pageInfo.source, pageInfo.size, pageInfo.createdAt, pageInfo.count, pageInfo.timestamp, pageInfo.pinned, pageInfo.path, pageInfo.modifiedAt, timeRange);
                        }
                        arrayList.add(updated);
                    }
                } while (!pagesFlow.d(current == null ? t1.b_2.b : current, arrayList));
                return unit;
            }
        }
    }

    public final int mode;
}
