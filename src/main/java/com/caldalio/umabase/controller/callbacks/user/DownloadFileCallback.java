/*
 * Reports a download: the file path and a message on success, or a message on failure.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface DownloadFileCallback {
    void onFileDownloadedOk(String filePath, String mess);
    void onFileDownloadFailed(String mess);
}
