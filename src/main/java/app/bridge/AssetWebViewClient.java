/*
 * Acts as the WebView client in one of two modes, chosen by the mode field. In mode 0 it answers
 * every intercepted request with an empty 403. On navigation it loads in-pack URLs in the owner's
 * main WebView, then posts the destruction of the WebView it serves. In any other mode it serves
 * files of the owner's pack. A request URL under the pack's appassets prefix is checked, decoded
 * to a relative path and looked up in the manifest. The entry is read as an offset and length
 * slice of a cached file and, for HTML, given an inline script. Navigation out of the pack goes
 * through OfflineWebController.handleNavigation.
 */
package app.bridge;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.support.BackgroundTintHelper;
import app.support.FileCache;
import app.support.HtmlTagPatterns;
import app.support.ManifestBundle;
import app.support.PackEntry;
import app.support.PathDecoding;
import app.support.PathValidation;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Result.Failure;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A single class for asset WebView clients. */
public final class AssetWebViewClient extends WebViewClient {
    /**
     * Supplies the asset server, the main WebView, the event sink and the navigation rules this
     * client uses.
     */
    public final OfflineWebController owner;
    /**
     * 0 gives the restricted behavior in each method; any other value serves the pack.
     * OfflineWebController passes 1.
     */
    public final int mode;

    public AssetWebViewClient(OfflineWebController owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }
    /**
     * Returning true tells the WebView the app has handled the lost renderer, so the app process
     * does not end with it. Only modes other than 0 notify the owner's event sink.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (mode) {
            case 0:
                break;
            default:
                owner.eventSink.invoke();
                break;
        }
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            switch (mode) {
                case 0: {
                    // Mode 0 serves nothing: every request, whatever its scheme, gets an empty 403
                    // that must not be cached.
                    Map<String, String> headers = MapsKt.mapOf(new Pair("Cache-Control", "no-store"));
                    ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[0]);
                    return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", headers, bytes);
                }
                default: {
                    String scheme = request.getUrl().getScheme();
                    String lowerScheme;
                    if (scheme != null) {
                        lowerScheme = scheme.toLowerCase(Locale.ROOT);
                    } else {
                        lowerScheme = null;
                    }
                    // Returning null lets the WebView load these schemes itself. A URL with no
                    // scheme falls through to the prefix check and ends as 403.
                    if (lowerScheme != null) {
                        switch (lowerScheme) {
                            case "blob":
                            case "data":
                            case "about":
                                // left to the WebView itself
                                return null;
                        }
                    }
                    ManifestBundle bundle = owner.assetServer;
                    String method = request.getMethod();
                    String url = request.getUrl().toString();
                    BackgroundTintHelper res;
                    String path;
                    String packId = bundle.packageName;
                    // The prefix match ignores case, so an upper-case pack ID still matches. A URL
                    // of any other origin or pack is refused with 403 before the method is
                    // checked.
                    if (!StringsKt.startsWith(url, "https://appassets.androidplatform.net/pack/" + packId + "/", true)) {
                        res = new BackgroundTintHelper(403, "Forbidden", "text/plain", "utf-8",
                                MapsKt.mapOf(new Pair("Cache-Control", "no-store")),
                                new ByteArrayInputStream(new byte[0]));
                    } else if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("HEAD")) {
                        // Only GET and HEAD are served, in any letter case; every other method
                        // gets 405.
                        res = new BackgroundTintHelper(405, "Method Not Allowed", "text/plain", "utf-8",
                                MapsKt.mapOf(new Pair("Cache-Control", "no-store")),
                                new ByteArrayInputStream(new byte[0]));
                    } else {
                        String packageName = bundle.packageName;
                        String prefix = "https://appassets.androidplatform.net/pack/" + packageName + "/";
                        if (StringsKt.startsWith(url, prefix, true)) {
                            String substring = url.substring(prefix.length());
                            // Drops the fragment, then the query; a missing delimiter keeps the
                            // whole string. For example, index.html?v=2#top becomes index.html.
                            String relative = StringsKt.substringBefore(StringsKt.substringBefore(substring, '#', substring), '?', substring);
                            Object decoded;
                            try {
                                // A decoding failure is caught and stored as a Kotlin Result
                                // failure, which the next line turns into null. A malformed path
                                // therefore gives 404 instead of an exception.
                                decoded = PathDecoding.decode(relative);
                            } catch (Throwable e) {
                                decoded = ResultKt.createFailure(e);
                            }
                            path = (String) (decoded instanceof Failure ? null : decoded);
                            // Paths rejected by PathValidation.isSafe are treated like undecodable
                            // ones and answered 404.
                            if (path == null || !PathValidation.isSafe(path)) {
                                path = null;
                            }
                        } else {
                            path = null;
                        }
                        if (path == null) {
                            res = new BackgroundTintHelper(404, "Not Found", "text/plain", "utf-8",
                                    MapsKt.mapOf(new Pair("Cache-Control", "no-store")),
                                    new ByteArrayInputStream(new byte[0]));
                        } else {
                            // The manifest maps each decoded relative path to its entry; a path it
                            // does not list is 404.
                            PackEntry entry = (PackEntry) bundle.manifest.files.get(path);
                            if (entry == null) {
                                res = new BackgroundTintHelper(404, "Not Found", "text/plain", "utf-8",
                                        MapsKt.mapOf(new Pair("Cache-Control", "no-store")),
                                        new ByteArrayInputStream(new byte[0]));
                            } else {
                                FileCache cache = bundle.fileCache;
                                String fileName = entry.fileName;
                                FileChannel channel;
                                openChannel: {
                                    // The lock on the cache guards both its closed flag and its
                                    // map of open files. Concurrent requests for one file
                                    // therefore share a single RandomAccessFile, and none is
                                    // opened after the cache has closed.
                                    synchronized (cache) {
                                        if (!cache.closed) {
                                            // Files stay open in the cache after the request,
                                            // keyed by the entry's file name, and later requests
                                            // reuse them.
                                            RandomAccessFile file = (RandomAccessFile) cache.openFiles.get(fileName);
                                            if (file != null) {
                                                channel = file.getChannel();
                                                break openChannel;
                                            }
                                            File source = cache.directory.fileFor(fileName);
                                            if (source.isFile()) {
                                                RandomAccessFile opened = new RandomAccessFile(source, "");
                                                cache.openFiles.put(fileName, opened);
                                                channel = opened.getChannel();
                                                break openChannel;
                                            }
                                        }
                                    }
                                    // Reached when the cache is closed or the file is missing; a
                                    // null channel makes the request 404.
                                    channel = null;
                                }
                                byte[] bytes;
                                readBytes: {
                                    // An entry longer than Integer.MAX_VALUE is skipped because
                                    // the buffer size is an int, and ends as 404.
                                    if (channel != null && entry.length <= 2147483647L) {
                                        try {
                                            long size = channel.size();
                                            long offset = entry.offset;
                                            long length = entry.length;
                                            // The entry must lie wholly inside the file. With a
                                            // file size of 1000 and offset 900, length 100 passes
                                            // and length 101 does not.
                                            if (size >= offset + length) {
                                                ByteBuffer buffer = ByteBuffer.allocate((int) length);
                                                long position = entry.offset;
                                                while (true) {
                                                    if (!buffer.hasRemaining()) {
                                                        bytes = buffer.array();
                                                        break readBytes;
                                                    }
                                                    // Positional reads leave the channel's own position
                                                    // alone, so requests sharing the cached channel do
                                                    // not disturb one another. A read may return fewer
                                                    // bytes than remain, hence the loop.
                                                    int read = channel.read(buffer, position);
                                                    // Reaching end of file before the buffer is full
                                                    // leaves bytes null, which gives 404.
                                                    if (read < 0) {
                                                        break;
                                                    }
                                                    position += (long) read;
                                                }
                                            }
                                        } catch (IOException e) {
                                            // an unreadable entry is answered as not found
                                        }
                                    }
                                    bytes = null;
                                }
                                if (bytes != null) {
                                    String contentType = entry.contentType;
                                    // The first part of the content type, trimmed and lower-cased,
                                    // becomes the MIME type, and an empty one becomes
                                    // application/octet-stream. The remaining parts, trimmed, are
                                    // treated as parameters.
                                    List parts = StringsKt.split(contentType, new char[]{}, false, 0);
                                    String lowered = StringsKt.trim((String) parts.get(0)).toString().toLowerCase(Locale.ROOT);
                                    String mimeType = lowered.length() == 0 ? "application/octet-stream" : lowered;
                                    Iterable params = CollectionsKt.drop(parts, 1);
                                    ArrayList<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(params, 10));
                                    for (String param : (Iterable<String>) params) {
                                        trimmed.add(StringsKt.trim(param).toString());
                                    }
                                    String charsetParam = null;
                                    // Only the first parameter that starts with charset=, in any
                                    // letter case, is used.
                                    for (int index = 0; index < trimmed.size(); index++) {
                                        String param = trimmed.get(index);
                                        if (StringsKt.startsWith(param, "charset=", true)) {
                                            charsetParam = param;
                                            break;
                                        }
                                    }
                                    String charsetName;
                                    if (charsetParam != null) {
                                        String value = StringsKt.substringAfter(charsetParam, '=', charsetParam);
                                        // strip spaces and quotes around the value
                                        int start = 0;
                                        int end = value.length() - 1;
                                        while (start <= end && (value.charAt(start) == ' ' || value.charAt(start) == '"')) {
                                            start++;
                                        }
                                        while (end >= start && (value.charAt(end) == ' ' || value.charAt(end) == '"')) {
                                            end--;
                                        }
                                        // For charset="UTF-8" the value "UTF-8" is stripped to
                                        // UTF-8. A value made only of quotes or spaces strips to
                                        // an empty string, which means no charset.
                                        String stripped = value.subSequence(start, end + 1).toString();
                                        charsetName = stripped.length() == 0 ? null : stripped;
                                    } else {
                                        charsetName = null;
                                    }
                                    HashMap<String, String> headers = new HashMap<>();
                                    // Every successful response carries no-store and nosniff, so
                                    // nothing is cached and the browser does not guess a type
                                    // other than the one given.
                                    headers.put("Cache-Control", "no-store");
                                    headers.put("X-Content-Type-Options", "nosniff");
                                    // Only an exact text/html MIME type gets the content security
                                    // policy and the injected script.
                                    if (mimeType.equals("text/html")) {
                                        headers.put("Content-Security-Policy",
                                                "default-src 'self' 'unsafe-inline' 'unsafe-eval' data: blob:; form-action 'self'");
                                        // When the bundle's name is non-null, it is inserted into
                                        // the page as an inline script before serving.
                                        String script = bundle.name;
                                        if (script != null) {
                                            Charset charset;
                                            // An unknown or unsupported charset name falls back to
                                            // UTF-8 for both decoding and re-encoding, while the
                                            // response still declares the original charset name.
                                            if (charsetName != null) {
                                                Object found;
                                                try {
                                                    found = Charset.forName(charsetName);
                                                } catch (Throwable e) {
                                                    found = ResultKt.createFailure(e);
                                                }
                                                charset = (Charset) (found instanceof Failure ? null : found);
                                                if (charset == null) {
                                                    charset = Charsets.UTF_8;
                                                }
                                            } else {
                                                charset = Charsets.UTF_8;
                                            }
                                            String html = new String(bytes, charset);
                                            String scriptTag = "<script>" + script + "</script>";
                                            // the script goes right after the first matching tag, else in front
                                            Integer insertAt = null;
                                            // Insertion goes right after the end of the match. A
                                            // match spanning indices 6 to 11 gives insertAt 12.
                                            MatchResult match = HtmlTagPatterns.headTagPattern.find(html, 0);
                                            findInsertion: {
                                                IntRange range;
                                                if (match != null) {
                                                    range = match.getRange();
                                                    if (range != null) {
                                                        insertAt = range.getLast() + 1;
                                                        break findInsertion;
                                                    }
                                                }
                                                MatchResult fallback = HtmlTagPatterns.fallbackTagPattern.find(html, 0);
                                                if (fallback != null) {
                                                    range = fallback.getRange();
                                                    if (range != null) {
                                                        insertAt = range.getLast() + 1;
                                                    }
                                                }
                                            }
                                            StringBuilder builder;
                                            if (insertAt != null) {
                                                String before = html.substring(0, insertAt.intValue());
                                                String after = html.substring(insertAt.intValue());
                                                builder = new StringBuilder();
                                                builder.append(before);
                                                builder.append(scriptTag);
                                                builder.append(after);
                                            } else {
                                                builder = new StringBuilder();
                                                builder.append(scriptTag);
                                                builder.append(html);
                                            }
                                            // Re-encodes with the same charset used for decoding,
                                            // so the body grows by the encoded size of the script
                                            // tag.
                                            bytes = builder.toString().getBytes(charset);
                                        }
                                    }
                                    // The body is served with the entry's MIME type and the
                                    // declared charset name, which may be null.
                                    res = new BackgroundTintHelper(200, "", mimeType, charsetName, headers,
                                            new ByteArrayInputStream(bytes));
                                } else {
                                    res = new BackgroundTintHelper(404, "Not Found", "text/plain", "utf-8",
                                            MapsKt.mapOf(new Pair("Cache-Control", "no-store")),
                                            new ByteArrayInputStream(new byte[0]));
                                }
                            }
                        }
                    }
                    // Every branch above sets res, and its fields become the WebView response.
                    return new WebResourceResponse((String) res.mimeType,
                            (String) res.encoding,
                            res.statusCode,
                            (String) res.reasonPhrase,
                            (Map<String, String>) res.headers,
                            (ByteArrayInputStream) res.data);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including an IOException from opening the file, leaves the method
            // unchanged and unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                // In mode 0, an in-pack URL is loaded in the owner's main WebView, and an
                // out-of-pack URL goes to handleNavigation as a main-frame load. Either way the
                // load here is cancelled, and this WebView's destruction is posted to run after
                // the callback returns.
                Uri url = request.getUrl();
                if (!OfflineWebController.handleNavigation(owner, url, true)) {
                    owner.webView.loadUrl(request.getUrl().toString());
                }
                view.post(new DeferredAction(0, view));
                return true;
            default:
                // In other modes, returning true cancels loads that leave the pack, and
                // out-of-pack main-frame links go to the owner's external links sink.
                Uri url2 = request.getUrl();
                return OfflineWebController.handleNavigation(owner, url2, request.isForMainFrame());
        }
    }

    // Rethrows checked exceptions (such as from opening a file) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler demands no throws
        // clause, and the erased cast performs no run-time check. The declared return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
