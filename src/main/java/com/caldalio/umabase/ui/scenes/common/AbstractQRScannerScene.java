/*
 * Shows a camera scanner that accepts only QR codes, reports the decoded text to a listener and
 * then leaves the scene. The camera starts in the constructor and on resume, and it stops on
 * pause, close and back. Subclasses supply the control panel, which is set up after load, and the
 * back behaviour. A help menu appears only when a help URL is given.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.MenuItem;
import android.widget.FrameLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Leer un código QR e informar a través de un OnQRScanResultListener
 */
public abstract class AbstractQRScannerScene extends Scene implements ZXingScannerView.ResultHandler, IBackCapableScene, INavigateUpCapableScene {

    private final ZXingScannerView scannerView;
    private OnQRScanResultListener listener;
    protected final String helpURL;

    public AbstractQRScannerScene(final TakseeUIController controller, final OnQRScanResultListener listener, String helpURL) {
        super(controller, R.layout.scn_qrscannerroot, R.string.transithome_scan, PARENT_OVERRIDE, StringUtils.isNoEmpty(helpURL)? R.menu.menu_help : NO_MENU, true);
        this.listener=listener;
        this.helpURL=helpURL;

        // The scanner view is created in code and added to fill the layout's root frame.
        scannerView = new ZXingScannerView(getContext());

        ArrayList<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(1);
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);

        ((FrameLayout)findViewById(R.id.qrscanner_root)).addView(scannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts the camera immediately instead of waiting for the first resume.
        resumeScene();
    }

    @Override
    public void onSceneLoadCompleted() {
        super.onSceneLoadCompleted();

        setupControlPanel((FrameLayout) findViewById(R.id.qrscanner_root));
    }

    protected abstract void setupControlPanel(FrameLayout controlPanel);

    protected void _setListener(OnQRScanResultListener listener) {
        this.listener=listener;
    }

    @Override
    public boolean onBack()
    {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {

        // The camera is stopped before the subclass decides where to go back to.
        scannerView.stopCamera();
        onCustomBack();
    }

    protected abstract void onCustomBack();

    @Override
    public void resumeScene()
    {
        super.resumeScene();
        // Registers this scene as the result handler before starting the camera.
        scannerView.resumeCameraPreview(this);
        scannerView.startCamera();
    }

    @Override
    public void pauseScene()
    {
        super.pauseScene();

        // Errors while stopping are ignored so that pausing does not fail.
        try {
            scannerView.stopCamera();
        }
        catch(Throwable th) {
            //NOOP
        }
    }

    @Override
    public void close()
    {
        super.close();

        try {
            scannerView.stopCamera();
        }
        catch(Throwable th) {
            //NOOP
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.common_menu_help)
        {
            if(StringUtils.isNoEmpty(helpURL)) tuiController.openWeb(helpURL);
        }

        // Every item counts as handled, including items other than help.
        return true;
    }

    public void handleResult(final Result rawResult)
    {
        final AbstractQRScannerScene handler = this;

        tuiController.runOnUIThread(new Runnable() {

            public void run()
            {
                // A null result resumes the preview so scanning continues.
                if (rawResult == null) {
                    scannerView.resumeCameraPreview(handler);
                }
                else {

                    // Without a listener the result is dropped and the scene stays open.
                    if (listener != null) {
                        tuiController.getAppController().getVibratorManager().playQuickEventPattern();
                        listener.onQRScannerResult(rawResult.getText());
                        // Leaving through onNavigateUp also stops the camera.
                        onNavigateUp();
                    }
                }
            }
        });
    }

}
