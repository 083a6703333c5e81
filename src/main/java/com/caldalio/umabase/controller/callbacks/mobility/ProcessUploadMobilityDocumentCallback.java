/*
 * A document upload succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

public interface ProcessUploadMobilityDocumentCallback {
    void onUploadDocumentOk();
    void onUploadDocumentError(String errorMessage);
}
