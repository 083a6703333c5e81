/*
 * QR scanner scene for the Qoob flow, built on AbstractQRScannerScene, with a control panel that
 * also lets the user type the code by hand. A scanned result and a typed code both end up in
 * scannedCode. onCustomBack uses it to decide where to go: with a code it opens the booking scene
 * and removes the scan state from the stack, and without one it returns to the previous state. The
 * typed-code editor is a frame inside the control panel, and its visibility serves as its open
 * flag.
 */
package com.caldalio.umabase.ui.scenes.qoob;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.util.StringUtils;

public class QoobScanQRScene extends AbstractQRScannerScene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener,
        OnQRScanResultListener {

    private final long ppId;
    private final long tpId;

    /**
     * Set by onQRScannerResult or by the accept button; while it is empty, onCustomBack just goes
     * back.
     */
    private String scannedCode;


    public QoobScanQRScene(TakseeUIController tuiController, long ppId, long tpId) {
        super(tuiController, null, null);

        this.ppId = ppId;
        this.tpId = tpId;

        // Registers this scene so that onQRScannerResult receives scanned codes.
        super._setListener(this);
    }

    @Override
    public void onSceneLoadCompleted(){
        super.onSceneLoadCompleted();
        // The editor starts closed, which also hides the software keyboard.
        _closeCodeEditor();
    }

    protected void setupControlPanel(FrameLayout frameSceneControlPanel){
        View panel = tuiController.inflateView(R.layout.panel_qoobqrscan_controls, frameSceneControlPanel, false);
        frameSceneControlPanel.addView(panel);

        View btnTypeCode = panel.findViewById(R.id.qoobqrscanner_controls_btn_typecode);
        btnTypeCode.setOnClickListener(this);

        // isCodeEditroOpen, _openCodeEditor and _closeCodeEditor all use this field, so it must be
        // set before any of them runs.
        frameCodeEditor = (ViewGroup) panel.findViewById(R.id.qoobqrscanner_controls_frame_typecode);
    }

    /**
     * An open editor consumes back and is only closed; otherwise the superclass handles back.
     */
    public boolean onBack(){
        if(isCodeEditroOpen()){
            _closeCodeEditor();
            return true;
        }
        return super.onBack();
    }

    /**
     * With a code, opens the booking scene for it and removes the scan state from the navigation
     * stack; otherwise returns to the previous state.
     */
    protected void onCustomBack(){
        if(StringUtils.isNoEmpty(scannedCode)){
            tuiController.getNavigationController().gotoQoobBooking(ppId, tpId, scannedCode);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_SCANQR);
        }
        else{
            tuiController.backToPrevState();
        }
    }

    public void onClick(View v) {
        if(v.getId() == R.id.qoobqrscanner_controls_btn_typecode){
            _openCodeEditor();
        }
    }

    private ViewGroup frameCodeEditor;

    private boolean isCodeEditroOpen(){
        return frameCodeEditor.getVisibility() == View.VISIBLE;
    }

    /**
     * The cancel and accept listeners are set again on each opening, replacing the earlier ones.
     */
    private void _openCodeEditor(){
        frameCodeEditor.setVisibility(View.VISIBLE);
        final EditText codeEditor = (EditText) frameCodeEditor.findViewById(R.id.qoobqrscanner_controls_et_typecode);
        codeEditor.requestFocus();
        tuiController.showSWKeyboard(codeEditor);

        frameCodeEditor.findViewById(R.id.qoobqrscanner_controls_btn_typecode_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _closeCodeEditor();
            }
        });

        frameCodeEditor.findViewById(R.id.qoobqrscanner_controls_btn_typecode_accept).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read before the editor closes. An empty entry only closes the
                // editor; otherwise the trimmed code is stored and onNavigateUp is called.
                String tmpCode = codeEditor.getText().toString();
                _closeCodeEditor();
                if(StringUtils.isNoEmpty(tmpCode)){
                    scannedCode = tmpCode.trim();
                    onNavigateUp();
                }
            }
        });
    }

    private void _closeCodeEditor(){
        tuiController.hideSWKeyboard();
        frameCodeEditor.setVisibility(View.GONE);
    }

    /**
     * Only stores the code; onCustomBack acts on it.
     */
    public void onQRScannerResult(String code) {
        scannedCode = code;
    }
}
