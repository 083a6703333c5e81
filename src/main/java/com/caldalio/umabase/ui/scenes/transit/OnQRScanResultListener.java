/*
 * Callback that delivers the text result of a QR scan as a single string.
 */
package com.caldalio.umabase.ui.scenes.transit;

public interface OnQRScanResultListener {
    void onQRScannerResult(String result);
}
