/*
 * Builds one restricted WebView for a pack and owns it until destroy. The constructor sets up the
 * asset server, the location bridge and the settings, then installs the request, Chrome, download
 * and service worker clients. It then injects the AWO_PHONE script and loads the pack's start
 * page. All pack URLs share the appassets origin under a /pack/<packId>/ prefix, and
 * handleNavigation keeps loads inside that prefix while sending the rest out. destroy tears the
 * setup down in order and is meant as the last call.
 */
package app.bridge;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ServiceWorkerController;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.support.HtmlTagPatterns;
import app.support.ManifestBundle;
import app.support.MappedFunction;
import app.support.PackManifest;
import app.support.PackStorage;
import kotlin.collections.CollectionsKt;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import kotlin.jvm.functions.Function1;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.Set;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.json.JSONObject;

import pl.velnetra.awo.offline.MainActivity;

/**
 * Creates and manages a {@link android.webkit.WebView} of the currently loaded app.
 *
 * @param activity  context the WebView is created with
 * @param host      view group the WebView is added to
 * @param packId    pack ID
 * @param title     App title
 * @param manifest  manifest of the pack
 * @param external  receives links that lead out of the pack
 */
public final class OfflineWebController {
    public final MainActivity activity;
    public final ViewGroup host;
    public final String packId;
    public final String title;
    public final PackManifest manifest;
    /**
     * Receives each Uri of a main-frame load that leaves the pack.
     */
    public final Function1 externalLinks;
    /**
     * Holds the onTitleChanged argument, while the eventSink argument goes only to the location
     * bridge. AssetWebViewClient invokes this field when the renderer is gone.
     */
    public final PermissionRequestAction eventSink;
    public final ManifestBundle assetServer;
    public final WebView webView;
    public final WebLocationBridge jsBridge;

    public OfflineWebController(
        MainActivity activity,
        ViewGroup host,
        String packId,
        String title,
        PackManifest manifest,
        PackStorage parser,
        Function1 external,
        PermissionRequestAction eventSink,
        LocationSource location,
        PermissionRequestAction onTitleChanged
    ) {
        this.activity = activity;
        this.host = host;
        this.packId = packId;
        this.title = title;
        this.manifest = manifest;
        this.externalLinks = external;
        this.eventSink = onTitleChanged;
        boolean docStartScript = WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT");
        long revision = manifest.revision;
        Regex headPattern = HtmlTagPatterns.headTagPattern;
        // JSONObject.quote yields quoted, escaped string literals, and the revision is a bare
        // number. For pack demo and revision 7 this gives
        // window.AWO_PHONE=Object.freeze({platform:"android",app:"1.2.0",pack:"demo",revision:7});
        String script = "window.AWO_PHONE=Object.freeze({platform:\"android\",app:"
                + JSONObject.quote("1.2.0") + ",pack:"
                + JSONObject.quote(packId) + ",revision:" + revision
                + "});";
        // The script goes to the asset server only when document-start scripts are unsupported.
        // Otherwise null is passed and the script is added below, so each page gets it one way.
        assetServer = new ManifestBundle(parser, manifest, docStartScript ? null : script);
        webView = new WebView(activity);
        jsBridge = new WebLocationBridge(activity, webView, packId, eventSink, location);
        // -1 for width and height means MATCH_PARENT.
        host.addView(webView, -1, -1);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Pages can reach neither file nor content URIs, load no insecure content and use no HTTP
        // cache, so every resource comes through the asset client.
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setGeolocationEnabled(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setSafeBrowsingEnabled(false);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // Multiple windows are supported, but scripts cannot open them automatically.
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            Set origins = SetsKt.setOf("https://appassets.androidplatform.net");
            if (!WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            // Limited to the appassets origin, so pages of other origins do not get AWO_PHONE.
            WebViewCompat.addDocumentStartJavaScript(webView, script, origins);
        }
        ServiceWorkerController controller = ServiceWorkerController.getInstance();
        // ServiceWorkerController is a process-wide singleton, so this refusal covers every
        // WebView in the app. Disabling content debugging below is process-wide too.
        controller.setServiceWorkerClient(new ForbiddenServiceWorkerClient());
        webView.setWebViewClient(new AssetWebViewClient(this, 1));
        webView.setWebChromeClient(new OfflineChromeClient(this));
        webView.setDownloadListener(new PackDownloadListener());
        WebView.setWebContentsDebuggingEnabled(false);
        // Loading starts only after the client and settings are in place, so the first request
        // already goes through the asset client.
        loadStartPage();
    }

    /** Returns true if the URI leaves the pack; main-frame ones are handed to the external links sink. */
    public static final boolean handleNavigation(OfflineWebController owner, Uri uri, boolean isForMainFrame) {
        String url = uri.toString();
        String packId = owner.packId;
        String inPrefix = "https://appassets.androidplatform.net/pack/" + packId + "/";
        // Case is ignored, as in the asset client's prefix test. A URL under another pack ID
        // counts as leaving.
        if (StringsKt.startsWith(url, inPrefix, true)) {
            // inside the current pack, allow in the same webview
            return false;
        }
        // A subframe load that leaves the pack is only blocked, never sent out.
        if (isForMainFrame) {
            owner.externalLinks.invoke(uri);
        }
        return true;
    }

    /** The menu's back: one step back in the page history, when there is one. */
    public final void handleNavigation() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Order matters. The bridge stops location and drops its awoPhone listener while the WebView
     * is alive, the view is detached before it is destroyed, and the asset server closes last.
     */
    public final void destroy() {
        WebLocationBridge jsb = this.jsBridge;
        jsb.started = true;
        jsb.stopLocation();
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            WebView bridgeView = jsb.webView;
            if (!WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewCompat.removeWebMessageListener(bridgeView, "awoPhone");
        }
        ViewGroup viewGroup = this.host;
        WebView webView = this.webView;
        viewGroup.removeView(webView);
        webView.stopLoading();
        webView.destroy();
        assetServer.close();
    }

    public final void loadStartPage() {
        String entryPath = manifest.entryPath;
        String packId = this.packId;
        // Each segment of the entry path goes through MappedFunction(0) and is rejoined with
        // slashes. The limit -1 means no truncation, so the "..." marker never appears.
        String startUrl = "https://appassets.androidplatform.net/pack/"
            + packId + "/"
            + CollectionsKt.joinToString(StringsKt.split(entryPath, new char[]{}, false, 0), "/", "", "", -1, "...", new MappedFunction(0));
        webView.loadUrl(startUrl);
    }
}
