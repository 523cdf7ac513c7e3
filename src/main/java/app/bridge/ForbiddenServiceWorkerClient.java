/*
 * Gives every request a service worker makes an empty body, status 403 and a no-store header.
 * OfflineWebController installs it through the process-wide ServiceWorkerController.
 */
package app.bridge;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.ByteArrayInputStream;
import java.util.Map;

/** A ServiceWorkerClient that refuses all requests made by a service worker. */
public final class ForbiddenServiceWorkerClient extends ServiceWorkerClient {
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        Map<String, String> headers = MapsKt.mapOf(new Pair("Cache-Control", "no-store"));
        ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[0]);
        return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", headers, bytes);
    }
}
