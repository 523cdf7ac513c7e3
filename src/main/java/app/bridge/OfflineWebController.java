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
import collections.Lists;
import compat.ProviderAdapter;
import compat.WebFeatureFlags;
import events.EventSink;
import features.WebFeatures;
import helpers.Support;
import strings.Prefixes;
import strings.StringOps;
import text.TextPattern;
import webcompat.WebViewAccess;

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
    public final EventSink externalLinks;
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
        EventSink external,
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
        boolean docStartScript = WebFeatures.isSupported("DOCUMENT_START_SCRIPT");
        long revision = manifest.revision;
        TextPattern headPattern = HtmlTagPatterns.headTagPattern;
        String script = "window.AWO_PHONE=Object.freeze({platform:\"android\",app:"
                + JSONObject.quote("1.2.0") + ",pack:"
                + JSONObject.quote(packId) + ",revision:" + revision
                + "});";
        assetServer = new ManifestBundle(parser, manifest, docStartScript ? null : script);
        webView = new WebView(activity);
        jsBridge = new WebLocationBridge(activity, webView, packId, eventSink, location);
        host.addView(webView, -1, -1);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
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
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        if (WebFeatures.isSupported("DOCUMENT_START_SCRIPT")) {
            Set origins = Support.setOf("https://appassets.androidplatform.net");
            if (!WebFeatureFlags.DOCUMENT_START_SCRIPT.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            ProviderAdapter adapter = WebViewAccess.adapterFor(webView);
            ScriptHandlerBoundaryInterface handler = (ScriptHandlerBoundaryInterface) Support.proxyAs(
                    ScriptHandlerBoundaryInterface.class,
                    adapter.boundary.addDocumentStartJavaScript(script, (String[]) origins.toArray(new String[0])));
        }
        ServiceWorkerController controller = ServiceWorkerController.getInstance();
        controller.setServiceWorkerClient(new ForbiddenServiceWorkerClient());
        webView.setWebViewClient(new AssetWebViewClient(this, 1));
        webView.setWebChromeClient(new OfflineChromeClient(this));
        webView.setDownloadListener(new PackDownloadListener());
        WebView.setWebContentsDebuggingEnabled(false);
        loadStartPage();
    }

    /** Returns true if the URI leaves the pack; main-frame ones are handed to the external links sink. */
    public static final boolean handleNavigation(OfflineWebController owner, Uri uri, boolean isForMainFrame) {
        String url = uri.toString();
        String packId = owner.packId;
        String inPrefix = "https://appassets.androidplatform.net/pack/" + packId + "/";
        if (Prefixes.startsWith(url, inPrefix, true)) {
            // inside the current pack, allow in the same webview
            return false;
        }
        if (isForMainFrame) {
            owner.externalLinks.offer(uri);
        }
        return true;
    }

    public final void destroy() {
        WebLocationBridge jsb = this.jsBridge;
        jsb.started = true;
        jsb.stopLocation();
        if (WebFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
            WebView bridgeView = jsb.webView;
            if (!WebFeatureFlags.WEB_MESSAGE_LISTENER.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewAccess.adapterFor(bridgeView).boundary.removeWebMessageListener("awoPhone");
        }
        ViewGroup viewGroup = this.host;
        WebView webView = this.webView;
        viewGroup.removeView(webView);
        webView.stopLoading();
        webView.destroy();
        assetServer.close();
    }

    public final void loadStartPage() {
        String w = manifest.entryPath; // index path
        String packId = this.packId;
        String u = "https://appassets.androidplatform.net/pack/"
            + packId + "/"
            + Lists.join(StringOps.split(w, new char[]{}, 6), "/", new MappedFunction(0), 30);
        webView.loadUrl(u);
    }
}
