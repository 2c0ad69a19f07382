package com.braneNix.callback;

/**
 * What the caller of ApkDownloader hands in to hear about its download.
 */
public interface DownloadCallback {
}
