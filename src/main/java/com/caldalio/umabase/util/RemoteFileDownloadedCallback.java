package com.caldalio.umabase.util;

/**
 * Told when a download asked through RemoteFilesCache.downloadFile has ended; the file is then
 * read back from the cache (it may still be missing if the download failed).
 */
public interface RemoteFileDownloadedCallback {
    void onFileDownloadedOK(String url);
}
