/*
 * Implements the WebView download callback with an empty body, so starting a download does nothing
 * here.
 */
package com.dalbera.tinyreminders;

import android.webkit.DownloadListener;

public class TheDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
    }
}
