package app.bridge;

import android.webkit.DownloadListener;

/** Downloads started by a pack page are not fetched: the viewer only shows the pack's own files. */
public final class PackDownloadListener implements DownloadListener {
    /**
     * Left empty, so a download a page starts is dropped and nothing is fetched.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
}
