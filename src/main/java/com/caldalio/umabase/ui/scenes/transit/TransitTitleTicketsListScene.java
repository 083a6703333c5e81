/*
 * Lists transit tickets and runs their actions: showing a dynamic QR or barcode in an overlay,
 * rendering the first page of a ticket PDF, validating by scanning a QR code, and validating by
 * broadcasting a token over Bluetooth to a beacon. Construction finds the views, raises screen
 * brightness and starts a one-second clock thread. It then shows the given tickets or asks the
 * transit manager, off the UI thread, for one ticket's detail or the active list; replies come
 * back through the callback interfaces and are applied on the UI thread. Actions that need a
 * permission or an enabled adapter are kept as pending Runnables and run from
 * onRequestPermissionsResult or onBluetoothAdapterStateChanged. The clock, dynamic QR refresh and
 * BT animation threads are started and stopped by synchronized methods; pauseScene and close stop
 * them and restore brightness, and resumeScene restarts the clock.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.location.Location;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbetec.salvora.SalvoraMessage;
import com.belbetec.salvora.SalvoraProtocol;
import com.belbetec.salvora.SalvoraProtocolError;
import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.CancelTransitTicketCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetDynamicTicketQRCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitTicketValidationBTCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitTicketValidationCallback;
import com.caldalio.umabase.controller.callbacks.user.DownloadFileCallback;
import com.caldalio.umabase.controller.managers.TransitManager;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.transit.BTValidationTicketPassResponse;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketCodeResult;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitTitleTicketDetailHolder;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.IBluetoothStateChangeListenerScene;
import com.caldalio.umabase.ui.util.BTProgressView;
import com.caldalio.umabase.ui.util.BTSignalAnimationTask;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.QRUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Base64;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Scene showing list of tickets
 *
 */
public class TransitTitleTicketsListScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, GetTransitTicketsCallback, View.OnClickListener,
        GetTransitTicketDetailsCallback, IBluetoothStateChangeListenerScene, ITransitPassValidationByBluetoothScene,
        CancelTransitTicketCallback, GetDynamicTicketQRCallback {

    /**
     * Fallback refresh period in seconds for the dynamic QR, used when the action's extra info
     * cannot be parsed as an integer; 300 gives a new fetch every 300000 ms.
     */
    private static final int DEFAULT_TICKET_CODE_REFRESH_SEGS = 300;


    private LinearLayout panelContent;
    private ScrollView scroll;
    private ProgressBar progress;
    private TextView txtControl;
    /**
     * Tickets passed to the first constructor, or null when the scene is opened by ticket id.
     * onSceneLoadCompleted uses the first one to open an action automatically, and
     * onGetTransitTickets scrolls to it after a list load.
     */
    private TransitTicket[] selectedTickets;
    private RemoteFilesCache filesCache;
    /**
     * Overflow menu popup currently open for a ticket item, set by onShowPopup and cleared by
     * onDismissPopup or by onNavigateUp, so back closes the popup before leaving the scene.
     */
    private PopupWindow currentOverflowMenuPopup;


    /**
     * Overlay filled by showValidationQR; while it is not GONE, back hides it and stops the
     * dynamic QR refresh.
     */
    private ViewGroup panelQRViewOverlay;
    private TextView txtQRHeaderLabel;
    private TextView txtQRHeaderValue;
    private ImageView imgQR;
    /**
     * Shows the rendered first page of a ticket PDF; its visibility is the PDF overlay state that
     * onNavigateUp checks.
     */
    private ImageView imgPDFView;


    /**
     * Bluetooth validation overlay; its VISIBLE state is what _isBTOverlayVisible reports and what
     * decides whether a failed broadcast is retried or reported.
     */
    private ViewGroup panelBTOverlay;
    private TextView txtBTStatus;
    private BTProgressView btSignalView;
    private ImageView btImgPhone;
    private ImageView btImgBeacon;
    private ProgressBar btProgressBar;
    private ImageView btAnimProgress;
    /**
     * Animation task and its thread for the signal view; both are non-null only between
     * _startBTSignalAnimation and _stopBTSignalAnimation, and a null thread is what lets a new
     * animation start.
     */
    private BTSignalAnimationTask btSignalAnimationTask;
    private Thread btSignalAnimationThread;


    /**
     * Deferred starts for QR validation (after camera permission), BT validation (after the
     * location/bluetooth permission) and broadcasting (after the adapter turns on). Each is read,
     * cleared and then run, so a repeated grant or state change does not run it twice; volatile
     * because results can arrive on other threads.
     */
    private volatile Runnable onCameraPermisionGrantedTask;
    private volatile Runnable onLocationPermisionGrantedTask;
    private volatile Runnable onBTOnTask;


    /**
     * Guards that make repeated clicks ignored while a PDF load or dynamic QR request is in
     * flight; each is set when the request starts and cleared by its success or failure path.
     */
    private volatile boolean requestingPDF;
    private volatile boolean requestingDynamicQR;


    /**
     * Current dynamic QR refresh task and thread; both null when no refresh is running.
     */
    private volatile DynamicQRTask dynamicQRTask;
    private volatile Thread dynamicQRTaskThread;


    /**
     * One-second clock task and thread; null when stopped, which lets _startControlTimer create a
     * fresh pair on resume.
     */
    private volatile ControlTimerTask timerTask;
    private volatile Thread timerTaskThread;


    /**
     * The given tickets are shown at once; when searchTicketsIfEmpty is true the active tickets
     * are also requested and, when they arrive, replace the list whatever the array held.
     */
    public TransitTitleTicketsListScene(TakseeUIController tuiController, TransitTicket[] tickets, boolean searchTicketsIfEmpty) {
        super(tuiController, R.layout.scn_transittitletickets, R.string.transittitletickets_title, 1, 0, true);
        _init(tuiController, tickets, searchTicketsIfEmpty, 0);
    }

    /**
     * Opens the scene for one ticket by id: the list stays empty until the detail arrives in
     * onGetTransitTicketDetail. An id of 0 or less sends no request and hides the progress bar.
     */
    public TransitTitleTicketsListScene(TakseeUIController tuiController, long idTicket) {
        super(tuiController, R.layout.scn_transittitletickets, R.string.transittitletickets_title, 1, 0, true);
        _init(tuiController, null, false, idTicket);
    }


    /**
     * Shared setup for both constructors: views are looked up and both overlays hidden, the clock
     * started, the tickets displayed, and then at most one asynchronous load begins, the ticket
     * detail when idTicketRequest is positive, otherwise the active list when searchTicketsIfEmpty
     * is true. Views must be found before the clock starts because the clock thread writes to
     * txtControl.
     */
    private void _init(TakseeUIController tuiController, TransitTicket[] tickets, boolean searchTicketsIfEmpty, final long idTicketRequest) {

        this.selectedTickets = tickets;
        if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene._init: "+ Arrays.toString(tickets));
        this.filesCache = RemoteFilesCache.getInstance(getContext());

        // Brightness stays at full while the scene is active; pauseScene and close hand it back to
        // the window default.
        _requestMaxBrightness();

        scroll = (ScrollView) findViewById(R.id.transittitletickets_scroll);
        panelContent = (LinearLayout) findViewById(R.id.transittitletickets_content);
        progress = (ProgressBar) findViewById(R.id.transittitletickets_progress);

        txtControl = (TextView) findViewById(R.id.transittitletickets_txt_control);

        //overlay panel with qr
        panelQRViewOverlay = (ViewGroup) findViewById(R.id.transittitletickets_frame_topoverlay);
        // Both overlays start hidden so onNavigateUp falls through to the list until an action
        // opens one.
        panelQRViewOverlay.setVisibility(View.GONE);

        //overlay panel with bluetooth
        panelBTOverlay = (ViewGroup) findViewById(R.id.transittitletickets_frame_btoverlay);
        panelBTOverlay.setVisibility(View.GONE);
        findViewById(R.id.transittitletickets_img_btoverlay_back).setOnClickListener(this);
        txtBTStatus = (TextView) findViewById(R.id.transittitletickets_txt_btoverlay_status);
        btSignalView = (BTProgressView) findViewById(R.id.transittitletickets_v_btoverlay_signal);
        btImgPhone = (ImageView) findViewById(R.id.transittitletickets_img_btoverlay_phone);
        btImgBeacon = (ImageView) findViewById(R.id.transittitletickets_img_btoverlay_beacon);
        btProgressBar = (ProgressBar) findViewById(R.id.transittitletickets_progress_btoverlay);
        btAnimProgress = (ImageView) findViewById(R.id.transittitletickets_anim_btoverlay_validating);


        findViewById(R.id.transittitletickets_img_topoverlay_back).setOnClickListener(this);
        txtQRHeaderLabel = (TextView) findViewById(R.id.transittitletickets_lbl_topoverlay_userheader);
        txtQRHeaderValue = (TextView) findViewById(R.id.transittitletickets_txt_topoverlay_userheader);
        imgQR = (ImageView) findViewById(R.id.transittitletickets_img_topoverlay_qr);

        //overlay panel with pdf
        imgPDFView = (ImageView) findViewById(R.id.transittitletickets_frame_img_pdf);
        // The PDF view starts GONE as well, so onNavigateUp treats the PDF as closed until
        // _onPDFReady shows it.
        imgPDFView.setVisibility(View.GONE);

        // The clock starts before tickets are shown, so the control text carries the time from the
        // first second.
        _startControlTimer();
        _displayTickets(tickets);

        // An id request takes priority over the list search; the progress bar shown here is hidden
        // again in the matching callback on the UI thread.
        if(idTicketRequest>0){
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Replies through onGetTransitTicketDetail, since this scene is passed as the
                    // callback.
                    tuiController.getAppController().getTransitManager().getTicketDetail(getContext(),idTicketRequest,TransitTitleTicketsListScene.this);
                }
            });
        }else if(searchTicketsIfEmpty){
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Replies through onGetTransitTickets with this scene as the callback.
                    tuiController.getAppController().getTransitManager().requestActiveTickets(getContext(),TransitTitleTicketsListScene.this,true);
                }
            });
        }else{
            progress.setVisibility(View.GONE);
        }
    }


    /**
     * Opens an action for the first selected ticket once the scene is loaded. A PDF action wins
     * only when exactly one ticket was passed; otherwise a QR-reading validation opens if the
     * ticket is marked just purchased. Null tickets or a null first element do nothing.
     */
    public void onSceneLoadCompleted(){
        if(selectedTickets!=null && selectedTickets.length>0 && selectedTickets[0]!=null){
            //if the ticket has srv to get PDF, open it
            MobilityServiceAction actionPDF = selectedTickets[0].getFirstDownloadPDFAction();
            if(actionPDF!=null && selectedTickets.length==1) {
                onTicketActionClick(selectedTickets[0],null,actionPDF);
                return;
            }
            //if the ticket needs QR reading, but has been just purchased, just open QR reader
            MobilityServiceAction actionValidationReadingQR = selectedTickets[0].getFirstValidateReadingQRAction();
            if(actionValidationReadingQR!=null && selectedTickets[0].isJustPurchased()){
                // The flag is cleared before opening the scanner so that coming back to a scene
                // with the same ticket object does not open the scanner again.
                selectedTickets[0].setJustPurchased(false);
                onTicketActionClick(selectedTickets[0],null,actionValidationReadingQR);
                return;
            }
        }
    }


    /**
     * Rebuilds the list from scratch: every item view is removed, then one item layout is
     * inflated, added and bound for each non-null ticket, so calling it again replaces rather than
     * appends. A null or empty array leaves the list empty.
     */
    private void _displayTickets(TransitTicket[] tickets){

        panelContent.removeAllViews();

        if(tickets!=null && tickets.length>0) {
            for (int i = 0; i < tickets.length; i++) {
                TransitTicket ticket = tickets[i];
                if (ticket != null) {
                    View vItem = tuiController.inflateView(R.layout.item_transittitleticket, panelContent, false);
                    panelContent.addView(vItem);
                    // The holder is given this scene as its last argument, alongside the shared
                    // files cache.
                    TransitTitleTicketDetailHolder holder = new TransitTitleTicketDetailHolder(vItem, tuiController, filesCache, this);
                    holder.bind(ticket);
                }
            }
        }
    }

    /**
     * Back is always consumed; onNavigateUp decides whether to close a layer or leave the scene.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Closes only the topmost layer per call, in this order: QR overlay (also stopping the
        // dynamic refresh), PDF image (dropping its drawable), BT overlay, open popup, and only
        // when none is open goes back. With the QR overlay and a popup both open, the first back
        // hides the QR, the second dismisses the popup, the third leaves.
        if(panelQRViewOverlay.getVisibility()!=View.GONE) {
            _stopDynamicQRCodeRefreshTask();
            panelQRViewOverlay.setVisibility(View.GONE);
        }else if(imgPDFView.getVisibility()!=View.GONE) {
            imgPDFView.setImageDrawable(null);
            imgPDFView.setVisibility(View.GONE);
        }else if(_isBTOverlayVisible()) {
            _closeBTOverlay();
        }else if(currentOverflowMenuPopup!=null){
            currentOverflowMenuPopup.dismiss();
            currentOverflowMenuPopup = null;
        }else {
            tuiController.backToPrevState();
        }
    }


    /**
     * Opens the ticket's help page; a null ticket or an empty help URL does nothing.
     */
    public void onClickHelp(TransitTicket ticket){
        if(ticket!=null && StringUtils.isNoEmpty(ticket.getHelpURL())){
            tuiController.openWeb(ticket.getHelpURL());
        }
    }


    /**
     * Dispatches by action type; action must not be null. ticketPass is used only for QR-reading
     * validation and may be null, in which case the ticket's next pass is picked after scanning.
     * Types not matched here do nothing.
     */
    public void onTicketActionClick(final TransitTicket ticket, final TransitTicketPass ticketPass, MobilityServiceAction action) {
        if(action.isTypeTransitTicketValidateReadingQR()){
            startTicketValidationReadingQR(ticket,ticketPass);
        }else if(action.isTypeTransitTicketShowPDF()){
            // requestingPDF makes further clicks ignored during a load; _onPDFReady or the failure
            // paths of _loadPDF clear it.
            if(!requestingPDF){
                requestingPDF = true;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        _loadPDF(ticket);
                    }
                });
            }
        }else if(action.isTypeTransitTicketValidateBT()){
            startTicketValidationBluetooth(ticket); //we do not enable the option to broadcast a specific pass (ticketPass)
        }else if(action.isTypeTransitTicketShowDynamicQR()){
            // The action's extra info carries the refresh period in seconds, parsed in
            // _showDynamicTicketQR.
            _showDynamicTicketQR(ticket,action.getExtraInfo());
        }
    }


    /**
     * Entry point for BT validation. Without permission the start is stored in
     * onLocationPermisionGrantedTask and either an explanation dialog is opened or the system
     * request is made directly; onRequestPermissionsResult runs the stored start on grant. From
     * Android 12 (S) onwards a different explanation string resource is used.
     */
    private void startTicketValidationBluetooth(final TransitTicket ticket) {
        if(!tuiController.hasBluetoothPermission()){
            onLocationPermisionGrantedTask = new Runnable() {
                @Override
                public void run() {
                    _startTicketValidationBluetooth(ticket);
                }
            };
            if(tuiController.shouldAskForBluetoothPermission()){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                    tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_bt_tickets);
                }else{
                    tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_location_bluetooth);
                }
            }else{
                tuiController._requestBluetoothPermission();
            }
        }else{
            _startTicketValidationBluetooth(ticket);
        }
    }

    /**
     * Needs BLE support and an enabled adapter. When the adapter is off, onBTOnTask is stored
     * before asking the user, so onBluetoothAdapterStateChanged can start broadcasting with
     * activatingBT=true once it turns on; cancelling the dialog clears the stored task.
     */
    private void _startTicketValidationBluetooth(final TransitTicket ticket) {
        if(tuiController.getAppController().getBluetoothManager().isBLESupported()){
            if(tuiController.getAppController().getBluetoothManager().isBTEnabled()){
                _startBradcastingTicketOverlay(ticket, false);
            }else{
                //request to start bt
                onBTOnTask = new Runnable() {
                    @Override
                    public void run() {
                        _startBradcastingTicketOverlay(ticket, true);
                    }
                };
                Runnable onRequest = new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getBluetoothManager().requestEnableBT();
                    }
                };
                Runnable onCancel = new Runnable() {
                    @Override
                    public void run() {
                        onBTOnTask = null;
                    }
                };

                tuiController.askForConfirmation(R.string.transitbeacons_enablebt_title,getString(R.string.transitbeacons_enablebt_msg), getString(R.string.transitbeacons_enablebt_enable), getString(R.string.common_cancel),onRequest,onCancel);
            }
        }else{
            tuiController.showToast(R.string.transitbeacons_error_ble_not_supported,true,TakseeUIController.MSGTYPE_ERROR);
        }
    }


    /**
     * Shows the BT overlay and sends the encoded token for the ticket's next pass through the
     * Salvora protocol on a background thread; the outcome comes back through cb2. A missing pass,
     * a failed encoding and a false return from sendSalvoraMsg all go to cb2's error path, the
     * same one used for protocol errors.
     */
    private void _startBradcastingTicketOverlay(final TransitTicket ticket, final boolean activatingBT) {
            _showBTOverlay();
            final TransitTicketPass pass = ticket.getNextPassToValidate();

            // Start time of this broadcast, used by the error handler to decide whether a retry is
            // allowed.
            final long startBTBroadcastingTS = System.currentTimeMillis();

            //callbacl for salvora validation
            final SalvoraProtocol.SendMessageCallback cb2 = new SalvoraProtocol.SendMessageCallback() {

                @Override
                public void sendMessageError(final SalvoraProtocolError error) {
                    if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene.sendMessageError!");
                    tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                            boolean startScanningAgain;
                            // An error is retried only when the broadcast began more than 5000 ms
                            // ago and the overlay is still open. Example: start at 10000, error at
                            // 16000 gives 11000, and 10000<11000 so it retries; an error at 13000
                            // gives 8000, so a toast is shown and the overlay closes. Each retry
                            // calls this method again with a new start time, so each gets its own
                            // 5-second window.
                            long minActiveGapTime = System.currentTimeMillis() - 5000;
                            if(startBTBroadcastingTS<minActiveGapTime){
                                startScanningAgain = _isBTOverlayVisible();
                            }else{
                                startScanningAgain = false;
                            }
                            if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene.SendMessageCallback.error: "+error+" ("+(error==null?"?":error.getKind())+") Retry="+startScanningAgain);
                            if(startScanningAgain){
                                _startBradcastingTicketOverlay(ticket,false);
                            }else{
                                // The error toast appears only if the user had not already closed
                                // the overlay.
                                if(_isBTOverlayVisible()) {
                                    tuiController.showToast(R.string.transitbeacons_error_salvora_connection, true, TakseeUIController.MSGTYPE_ERROR);
                                }
                                _closeBTOverlay();
                            }
                        }
                    });
                }

                @Override
                public void sendMessageOk(final SalvoraMessage msg) {
                    if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene.sendMessageOk!");
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Debug.DEBUG) Debug.d("TransitTitleTicketsListScene.SendMessageCallback.ok: " + msg);
                                // A positive response closes the overlay, turns the raw body into
                                // a Base64 signature and stores it with the beacon id and last
                                // location (0,0 when no location is known) as a pending server
                                // validation; the repaint then redraws the list from that state.
                                BTValidationTicketPassResponse response = TransitManager.parseBTValidationTicketPassResponse(msg);
                                if (response != null && response.isOk()) {
                                    _closeBTOverlay();

                                    String signature = response.getRawBody() != null ? Base64.encode(response.getRawBody()) : null;
                                    String idBeacon = response.getIdBeacon();
                                    Location location = tuiController.getLastLocation();
                                    double lat = location == null ? 0 : location.getLatitude();
                                    double lng = location == null ? 0 : location.getLongitude();
                                    _updatePassServerValidatingPending(pass.getIdTicketToInvoice(), pass.getId(), signature, idBeacon, lat, lng);
                                    tuiController.repaintCurrentScene(false);
                                }else {

                                    boolean processAsValidated;
                                    // Result code 2 and result code 1 each show their own error
                                    // toast, except that code 1 right after the adapter was
                                    // enabled for this broadcast is processed as validated. Any
                                    // other failure, including a null response, shows the beacon
                                    // rejection toast.
                                    if(response!=null && response.getResultCode()==2){
                                        tuiController.showToast(R.string.transitbeacons_error_validation_bad_time, true, TakseeUIController.MSGTYPE_ERROR);
                                        processAsValidated = false;
                                    } else if(response!=null && response.getResultCode()==1 && !activatingBT){
                                        tuiController.showToast(R.string.transitbeacons_error_validation_duplicated, true, TakseeUIController.MSGTYPE_ERROR);
                                        processAsValidated = false;
                                    } else if(response!=null && response.getResultCode()==1 && activatingBT){
                                            processAsValidated = true;
                                    }else{
                                        tuiController.showToast(R.string.transitbeacons_error_validation_rejected_by_bt_beacon, true, TakseeUIController.MSGTYPE_ERROR);
                                        processAsValidated = false;
                                    }

                                    // The accepted case is sent straight to the backend; the
                                    // overlay stays open until _processBTValidationNeutralResult's
                                    // callback closes it.
                                    if(processAsValidated){
                                        String signature = response.getRawBody() != null ? Base64.encode(response.getRawBody()) : null;
                                        String idBeacon = response.getIdBeacon();
                                        Location location = tuiController.getLastLocation();
                                        double lat = location == null ? 0 : location.getLatitude();
                                        double lng = location == null ? 0 : location.getLongitude();
                                        _processBTValidationNeutralResult(pass.getIdTicketToInvoice(),pass.getId(),signature,idBeacon,lat,lng);
                                    }else{
                                        _closeBTOverlay();
                                    }
                                }
                            }catch (Exception ex){
                                // Exceptions while parsing or handling the response are only
                                // logged; the overlay is left as it was.
                                if(Debug.DEBUG) Debug.e("TransitTitleTicketsListScene._startBradcastingTicketOverlay.sendMessageOk: Error",ex);
                            }
                        }
                    });
                }
            };


            try{
                // Both checks throw into the catch below, which calls cb2's error path; since the
                // start time was just set, that path shows a toast and closes the overlay instead
                // of retrying.
                if(pass==null){
                    throw new Exception("No valid pass found for ticket");
                }
                final byte[] token = TransitManager.encodeTicketDataForBTBroadcast(ticket,pass);

                if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene._startBradcastingTicketOverlay.sendSalvoraMsg token.: "+pass.getValidationToken());
                if(Debug.DEBUG) Debug.d("TransitTitleTicketsListScene._startBradcastingTicketOverlay.sendSalvoraMsg buffer: "+ BinaryUtils.buffer2HexString(token,0,token.length));
                if(token==null){
                    throw new Exception("No valid token found for ticket pass");
                }

                //add support for manual QR scanning
                View vScanQR = findViewById(R.id.transittitletickets_txt_btoverlay_scanqr);
                vScanQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(_isBTOverlayVisible()) {
                            _closeBTOverlay();
                        }
                        startTicketValidationReadingQR(ticket, pass);
                    }
                });


                // The start is skipped when an animation thread already runs, so a retry keeps the
                // running animation.
                _startBTSignalAnimation();

                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // When the adapter has just been turned on, Salvora is initialised and the
                        // send waits 1000 ms first; an interrupt only ends the wait early.
                        if(activatingBT){
                            //BT has just been enabled: init salvora and give the adapter some more time to get ready
                            tuiController.getAppController().getBluetoothManager().ensureSalvoraInit();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        boolean okInitProcess = tuiController.getAppController().getBluetoothManager().sendSalvoraMsg(token, cb2);
                        // A false return is turned into an error callback with a null error and
                        // handled like a protocol failure.
                        if (!okInitProcess) {
                            cb2.sendMessageError(null);
                        }
                    }
                });
            }catch(Exception ex){
                cb2.sendMessageError(null);
            }
    }


    /**
     * Reports a Bluetooth validation straight to the backend with the signature, beacon id and
     * location. On success the updated ticket is written to the manager's cache on a background
     * thread while the UI thread closes the overlay and repaints; on error the overlay is closed
     * and the message shown.
     */
    private void _processBTValidationNeutralResult(final long idTicketToInvoice, final long idPass, final String signature, final String idBeacon, final double lat, final double lng) {
        //notify to the backend that the ticket has been validated using BT
        final ProcessTransitTicketValidationBTCallback callback = new ProcessTransitTicketValidationBTCallback() {
            @Override
            public void onProcessTransitTicketValidationBTOk(final TransitTicket updatedTicket) {
                //in background update the cached ticket
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getTransitManager()._updateCachedActiveTicket(updatedTicket);
                    }
                });
                //in ui thread close the overlay and refresh the list
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _closeBTOverlay();
                        tuiController.repaintCurrentScene(false);
                    }
                });
            }
            @Override
            public void onProcessTransitTicketValidationBTError(final String msg, boolean sessionEnd) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _closeBTOverlay();
                        tuiController.showToast(msg,true, TakseeUIController.MSGTYPE_ERROR);
                    }
                });
            }
        };

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager()._processTicketValidationByBluetooth(getContext(),idTicketToInvoice,idPass,signature,idBeacon,lat,lng,callback);
            }
        });
    }



    /**
     * Synchronized with the stop method so a start and a stop from different threads see a
     * consistent task and thread pair; at most one animation thread exists at a time.
     */
    private synchronized void _startBTSignalAnimation() {
        if(btSignalAnimationThread==null){
            btSignalAnimationTask = new BTSignalAnimationTask(tuiController, btSignalView);
            btSignalAnimationThread = new Thread(btSignalAnimationTask,"BT Signal animation");
            btSignalAnimationThread.start();
        }
    }


    /**
     * Cancels the task and interrupts its thread, then clears both references so the next start
     * creates a new pair; it does not wait for the thread to end.
     */
    private synchronized void _stopBTSignalAnimation() {
        if(btSignalAnimationThread!=null){
            if(btSignalAnimationTask!=null){
                btSignalAnimationTask.cancel();
                btSignalAnimationTask = null;
            }
            try{
                btSignalAnimationThread.interrupt();
                btSignalAnimationThread = null;
            }catch(Throwable t){}
        }
    }


    /**
     * Stores a pending validation of a transit ticket pass, as a result of the BT bradcasting.
     */
    private void _updatePassServerValidatingPending(final long idTicket, final long idPass, final String signature, final String idBeacon,final double lat, final double lng) {
        // Saved on a background thread; errors are logged and not shown to the user.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tuiController.getAppController().getTransitManager().savePendingTicketValidation(idTicket, idPass, signature,idBeacon, lat, lng);
                }catch (Throwable t){
                    Debug.e("Error updating transit tickets pending validation passes",t);
                }
            }
        });
    }


    /**
     * Removes transit ticket pass validation pending as a result of the BT bradcasting.
     */
    private void _removePassServerValidatingPending(final long idPass) {
        // Removed by pass id on a background thread; errors are logged only.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tuiController.getAppController().getTransitManager().removePendingTicketValidation(idPass);
                }catch (Throwable t){
                    Debug.e("Error updating transit tickets pending validation passes",t);
                }
            }
        });
    }


    /**
     * Show the overlay to perform BT broadcasting
     */
    private void _showBTOverlay() {
        // Resets the overlay for every broadcast, including retries: status text, hidden progress,
        // visible images and the signal view at progress 0. The scan-QR listener is cleared here
        // and set again only once the token is ready.
        panelBTOverlay.setVisibility(View.VISIBLE);
        txtBTStatus.setText(R.string.transitbeacons_bringclosertovalidate);
        View vScanQR = findViewById(R.id.transittitletickets_txt_btoverlay_scanqr);
        if(vScanQR!=null){
            vScanQR.setOnClickListener(null);
        }
        _hideBTProgress();
        btImgPhone.setVisibility(View.VISIBLE);
        btImgBeacon.setVisibility(View.VISIBLE);
        btSignalView.setVisibility(View.VISIBLE);
        btSignalView.setProgress(0);
        btSignalView.setup(0x80808080,getContext().getResources().getColor(R.color.active_gradient_start),getContext().getResources().getColor(R.color.active_gradient_end));
    }

    private void _hideBTProgress() {
        // Both branches hide the progress bar; from Android 9 (P) the animated image is also
        // cleared and hidden.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            btAnimProgress.setImageDrawable(null);
            btAnimProgress.setVisibility(View.INVISIBLE);
            btProgressBar.setIndeterminate(false);
            btProgressBar.setVisibility(View.INVISIBLE);
        }else{
            btProgressBar.setIndeterminate(false);
            btProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only VISIBLE counts as open here, while pauseScene and close test for anything other than
     * GONE.
     */
    private boolean _isBTOverlayVisible() {
        return panelBTOverlay.getVisibility()==View.VISIBLE;
    }


    /**
     * The animation thread is stopped before hiding, and the scan-QR listener is cleared so a late
     * click cannot start QR validation after the overlay closed.
     */
    private void _closeBTOverlay() {
        _stopBTSignalAnimation();
        panelBTOverlay.setVisibility(View.GONE);
        View vScanQR = findViewById(R.id.transittitletickets_txt_btoverlay_scanqr);
        if(vScanQR!=null){
            vScanQR.setOnClickListener(null);
        }
    }



    /**
     * Same permission pattern as Bluetooth: the start is stored in onCameraPermisionGrantedTask,
     * then an explanation dialog or a direct camera request follows.
     */
    private void startTicketValidationReadingQR(final TransitTicket ticket, final TransitTicketPass ticketPass) {
        if(!tuiController.hasCameraPermission()){
            onCameraPermisionGrantedTask = new Runnable() {
                @Override
                public void run() {
                    _startTicketValidationReadingQR(ticket, ticketPass);
                }
            };
            if(tuiController.shouldAskForCameraPermission()){
                tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscan);
            }else{
                tuiController._requestCameraForQRScanPermission();
            }
        }else{
            _startTicketValidationReadingQR(ticket, ticketPass);
        }
    }

    /**
     * Opens the QR scanner; on a non-empty code it picks the pass, marks the ticket in process
     * with the manager and sends the code with the last location on a background thread. Both
     * outcomes remove the in-process mark before navigating: success plays a sound and opens a new
     * list holding the validated ticket with searchTicketsIfEmpty true, an error opens the error
     * screen. A null or empty code does nothing.
     */
    private void _startTicketValidationReadingQR(final TransitTicket ticket, final TransitTicketPass ticketPass) {
        tuiController.getNavigationController().gotoTransitQRScanner(new OnQRScanResultListener() {
            @Override
            public void onQRScannerResult(final String code) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNoEmpty(code)) {
                            final ProcessTransitTicketValidationCallback callback = new ProcessTransitTicketValidationCallback() {
                                @Override
                                public void onProcessTransitTicketValidatioOk(final TransitTicket validatedTicket) {
                                    tuiController.getAppController().getTransitManager().removeInProcessTicket(ticket.getId());
                                    tuiController.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tuiController.playSound_ScanQROk();
                                            tuiController.getNavigationController().gotoTransitTicketsList(new TransitTicket[]{validatedTicket},true);
                                        }
                                    });
                                }
                                @Override
                                public void onProcessTransitTicketValidatioError(final String msg) {
                                    tuiController.getAppController().getTransitManager().removeInProcessTicket(ticket.getId());
                                    tuiController.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tuiController.getNavigationController().gotoTransitErrorMessage(msg);
                                        }
                                    });
                                }
                            };

                            Location location = tuiController.getLastLocation();
                            double lat = location==null?0:location.getLatitude();
                            double lng = location==null?0:location.getLongitude();

                            // The given pass wins, then the ticket's next pass to validate; with
                            // neither, 0 is sent to the manager.
                            long idPass = 0;
                            if(ticketPass!=null){
                                idPass = ticketPass.getId();
                            }else{
                                TransitTicketPass pass = ticket.getNextPassToValidate();
                                if(pass!=null){
                                    idPass = pass.getId();
                                }
                            }

                            final long finalIdPass = idPass;
                            final double finalLat = lat;
                            final double finalLng = lng;

                            // The in-process mark is set before the asynchronous call so it is in
                            // place for the whole request; each callback removes it.
                            tuiController.getAppController().getTransitManager().addInProcessTicket(ticket.getId());
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getAppController().getTransitManager().processTicketValidationByCode(getContext(),ticket.getId(), finalIdPass, code, finalLat,finalLng,callback);
                                }
                            });
                        }
                    }
                });
            }
        }, ticket.getIdPaymentProfile(),0,null,ticket.getHelpURL());
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Routes results by request code and checks only the first grant result. On grant the
        // matching deferred task is read, cleared and run on the UI thread; on denial a warning
        // toast is shown and the deferred task stays stored. Other request codes are ignored.
        if(requestCode==TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN){
            if(grantResults!=null && grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(onCameraPermisionGrantedTask!=null){
                            Runnable run = onCameraPermisionGrantedTask;
                            onCameraPermisionGrantedTask = null;
                            run.run();
                        }
                    }
                });
            }else{
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.showToast(R.string.permissionRequests_camera_qrscan, true, TakseeUIController.MSGTYPE_WARNING);
                    }
                });
            }
        }else if(requestCode==TakseeUIController.REQUEST_PERMISSION_LOCATION_BLUETOOTH) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onLocationPermisionGrantedTask != null) {
                            Runnable run = onLocationPermisionGrantedTask;
                            onLocationPermisionGrantedTask = null;
                            run.run();
                        }
                    }
                });
            } else {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The denial toast reuses the same string resource the explanation dialog
                        // used for this Android version.
                        tuiController.showToast(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? R.string.permissionRequests_bt_tickets
                                : R.string.permissionRequests_location_bluetooth, true, TakseeUIController.MSGTYPE_WARNING);
                    }
                });
            }
        }
    }




    @Override
    public void onGetTransitTickets(final String errorMsg, final TransitTicket[] tickets, boolean fromServer) {
        // Progress is hidden in both cases. On error the current list stays and a toast is shown;
        // otherwise the list is rebuilt and scrolled to the first selected ticket, if any.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.GONE);
                if(errorMsg!=null) {
                    tuiController.showToast(errorMsg,true, TakseeUIController.MSGTYPE_ERROR);
                }else{
                    _displayTickets(tickets);
                    if(selectedTickets!=null && selectedTickets.length>0){
                        _moveScroll(selectedTickets[0]);
                    }

                }
            }
        });
    }



    @Override
    public void onGetTransitTicketDetail(long idTicket, final TransitTicket detail, final String errorMsg) {
        // On error the detail is missing; in offline mode the cached active ticket with that id is
        // shown instead, and if none is cached the list stays as it was.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                progress.setIndeterminate(false);
                progress.setVisibility(View.GONE);

                if(errorMsg!=null) {
                    tuiController.showToast(errorMsg,true, TakseeUIController.MSGTYPE_ERROR);

                    if(tuiController.getAppController().isOfflineMode()){
                        TransitTicket ticket = tuiController.getAppController().getTransitManager().getCachedActiveTicket(idTicket);
                        if(ticket!=null) {
                            _displayTickets(new TransitTicket[]{ticket});
                        }
                    }
                }else{
                    _displayTickets(new TransitTicket[]{detail});
                }
            }
        });
    }


    /**
     * Looks for the item view whose tag is a ticket with the same id and asks the scroll view to
     * bring it into view; the loop stops at the first match. Items tagged null or with another
     * ticket are skipped and no match means no scroll. Each item's tag must hold a TransitTicket
     * or null for the cast to work.
     */
    private void _moveScroll(TransitTicket ticket) {
        //focus on the given ticket
        if(ticket!=null){
            View vItem = null;
            int nviews = panelContent.getChildCount();
            if(nviews>0){
                for(int i=0;vItem==null && i<nviews;i++){
                    vItem = panelContent.getChildAt(i);
                    TransitTicket itemTicket = (TransitTicket) vItem.getTag();
                    if(itemTicket==null || itemTicket.getId()!=ticket.getId()){
                        vItem = null; //this was not the expected one
                    }
                }
            }
            if(vItem!=null) {
                scroll.requestChildFocus(vItem, vItem);
            }
        }
    }





    /**
     * Synchronized and guarded by requestingDynamicQR, so clicks while a request is in flight are
     * ignored. It stops any old refresh, starts a new one and fetches a first QR at once. Example:
     * extra info "60" gives a fetch now and then every 60000 ms; "0" or a negative value gives a
     * single fetch with no refresh; unparsable text falls back to 300 s.
     */
    private synchronized void _showDynamicTicketQR(final TransitTicket ticket, String refreshTime) {
        if(!requestingDynamicQR){
            requestingDynamicQR = true;
            _stopDynamicQRCodeRefreshTask();

            int refreshTimeSegs = ParserUtils.parseInt(refreshTime,DEFAULT_TICKET_CODE_REFRESH_SEGS);
            if(refreshTimeSegs>0){
                _startDynamicQRCodeRefreshTask(ticket, refreshTimeSegs*1000L);
            }

            _updateDynamicTicketQR(ticket);
        }
    }




    /**
     * Task refreshing periodically the dynamic QR of a ticket
     */
    private class DynamicQRTask implements Runnable {

        /**
         * Volatile so cancel called on another thread is seen by the loop.
         */
        private volatile boolean stop;
        private final long refreshTimeMS;
        private TransitTicket ticket;

        protected DynamicQRTask(TransitTicket ticket,long refreshTimeMS) {
            super();
            this.stop = false;
            this.refreshTimeMS = refreshTimeMS;
            this.ticket = ticket;
        }

        @Override
        public void run() {
            // Sleeps before each fetch, so the first refresh comes one full period after the
            // immediate fetch made by _showDynamicTicketQR. An interrupt during the sleep skips
            // that fetch, and the loop ends once cancel has set stop.
            for(;!stop;){
                try{
                    Thread.sleep(refreshTimeMS);
                    _updateDynamicTicketQR(ticket);
                }catch(Throwable t){}
            }
            // Drops the ticket reference once the loop has ended.
            ticket = null;
        }

        /**
         * Cancel the current task
         */
        private void cancel() {
            stop = true;
        }
    }

    /**
     * A no-op when a task already exists, so the period or ticket can only change after a stop, as
     * _showDynamicTicketQR does.
     */
    private synchronized void _startDynamicQRCodeRefreshTask(final TransitTicket ticket, long refreshTimeMS) {
        if(dynamicQRTask==null){
            dynamicQRTask = new DynamicQRTask(ticket,refreshTimeMS);
            dynamicQRTaskThread = new Thread(dynamicQRTask,"Transit Tickets dynamic qr");
            dynamicQRTaskThread.start();
        }
    }


    /**
     * Cancel plus interrupt wakes the sleeping thread so it leaves without a further fetch; the
     * references are cleared for the next start.
     */
    private synchronized void _stopDynamicQRCodeRefreshTask() {
        if(dynamicQRTask!=null){
            dynamicQRTask.cancel();
            dynamicQRTask = null;
            if(dynamicQRTaskThread!=null){
                try{
                    dynamicQRTaskThread.interrupt();
                    dynamicQRTaskThread = null;
                }catch(Throwable t){}
            }
        }
    }

    /**
     * Called both from the UI thread and from the refresh thread; the request runs on a background
     * thread and replies to onGetDynamicTicketQROk or onGetDynamicTicketQRError.
     */
    private void _updateDynamicTicketQR(final TransitTicket ticket) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().getDynamicTicketQR(getContext(),ticket.getId(),TransitTitleTicketsListScene.this);
            }
        });
    }

    @Override
    public void onGetDynamicTicketQROk(final TransitTicketCodeResult result) {
        // Each reply, periodic ones included, clears the in-flight flag and redraws the QR overlay
        // without a header, making it visible again.
        requestingDynamicQR = false;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showValidationQR(result.getQr(),null,null, BarcodeFormat.QR_CODE);
            }
        });
    }

    @Override
    public void onGetDynamicTicketQRError(final String errorMsg) {
        // Errors clear the in-flight flag and show a toast; a running refresh task keeps going and
        // will try again next period.
        requestingDynamicQR = false;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.showToast(errorMsg,true, TakseeUIController.MSGTYPE_ERROR );
            }
        });
    }




    /**
     * Show an overlay panel with the QR to be verified offline
     */
    public void showValidationQR(String qrData, String headerLabel, String headerValue,BarcodeFormat qrType) {

        // The header value decides the header: an empty value hides both texts, and the label is
        // shown only when it is also non-empty.
        panelQRViewOverlay.setVisibility(View.VISIBLE);
        if(StringUtils.isEmpty(headerValue)){
            txtQRHeaderLabel.setVisibility(View.GONE);
            txtQRHeaderValue.setVisibility(View.GONE);
        }else {
            if(StringUtils.isEmpty(headerLabel)){
                txtQRHeaderLabel.setVisibility(View.GONE);
            }else{
                txtQRHeaderLabel.setVisibility(View.VISIBLE);
                txtQRHeaderLabel.setText(headerLabel);
            }
            txtQRHeaderValue.setVisibility(View.VISIBLE);
            txtQRHeaderValue.setText(headerValue);
        }

        //create the qr image
        int qrHeightDp = DisplayUtils.dp2px(tuiController.getContext().getResources(), 280);
        int qrWidthDp = DisplayUtils.dp2px(tuiController.getContext().getResources(), 280);

        int qrGenHeight = 600;
        int qrGenWidth = 600;
        boolean hasQuietZone = true;
        if(BarcodeFormat.CODE_128.equals(qrType)){
            hasQuietZone = false;
            qrGenHeight = 120;
            qrGenWidth = 600;
            qrHeightDp = DisplayUtils.dp2px(tuiController.getContext().getResources(), 120);
            qrWidthDp = -1;
        }



        Bitmap bmpQR = null;
        try {
            bmpQR = QRUtils.encodeAsBitmap(qrData,qrType,qrGenWidth,qrGenHeight,hasQuietZone);
        } catch (Exception e) {
            Debug.e("Error generating qr image",e);
        }
        // A failed encoding is logged and leaves an empty image while the overlay stays open.
        if(bmpQR==null){
            imgQR.setImageDrawable(null);
        }else{
            ViewGroup.LayoutParams lp = imgQR.getLayoutParams();
            lp.height = qrHeightDp;
            lp.width = qrWidthDp;
            imgQR.setLayoutParams(lp);
            imgQR.setImageBitmap(bmpQR);
        }
    }

    @Override
    public void onClick(View v) {
        // Both overlay back buttons behave like the system back key, closing one layer at a time.
        if(v.getId()==R.id.transittitletickets_img_topoverlay_back || v.getId()==R.id.transittitletickets_img_btoverlay_back){
            onBack();
        }
    }

    /**
     * Task controlling the status bar with the time
     */
    private class ControlTimerTask implements Runnable {

        /**
         * Volatile so cancel from another thread is seen by the loop, which updates the clock
         * first and then sleeps 1000 ms, so the first update is immediate; an interrupt cuts the
         * sleep short.
         */
        private volatile boolean stop;

        protected ControlTimerTask() {
            super();
            this.stop = false;
        }

        @Override
        public void run() {
            for(;!stop;){
                try{
                    _updateControlTimer();
                    Thread.sleep(1000);
                }catch(Throwable t){}
            }
        }

        /**
         * Cancel the current task
         */
        private void cancel() {
            stop = true;
        }
    }



    /**
     * Same guard as the other tasks; called from _init and resumeScene, so a resume after a pause
     * builds a fresh thread while a resume without a pause keeps the running one.
     */
    private synchronized void _startControlTimer(){
        if(timerTask==null){
            timerTask = new ControlTimerTask();
            timerTaskThread = new Thread(timerTask,"Transit Tickets control timer");
            timerTaskThread.start();
        }
    }

    /**
     * Clearing timerTask is what lets _startControlTimer create a new task on the next resume.
     */
    private synchronized void _stopControlTimer(){
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
            if(timerTaskThread!=null){
                try{
                    timerTaskThread.interrupt();
                    timerTaskThread = null;
                }catch(Throwable t){}
            }
        }
    }


    @Override
    public void pauseScene() {
        // Stops everything that runs in the background or changes the window: the BT overlay and
        // its animation, the dynamic QR refresh and the clock, then brightness goes back to the
        // window default.
        super.pauseScene();

        if(panelBTOverlay.getVisibility()!=View.GONE) {
            _closeBTOverlay();
        }
        _stopDynamicQRCodeRefreshTask();
        _stopControlTimer();

        _restoreBrightness();
    }


    private void _requestMaxBrightness() {
        _setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    private void _restoreBrightness() {
        _setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }


    /**
     * Writes screenBrightness into the activity window attributes; BRIGHTNESS_OVERRIDE_FULL is 1.0
     * and BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting. Failures are
     * logged only.
     */
    private void _setBrightness(float brightness) {
        try {
            WindowManager.LayoutParams lp = tuiController.getActivity().getWindow().getAttributes();
            lp.screenBrightness = brightness;
            tuiController.getActivity().getWindow().setAttributes(lp);
        }catch(Throwable t){
            Debug.e("Cannot set bright for tickets",t);
        }
    }


    @Override
    public void resumeScene() {
        super.resumeScene();

        // Restarts the clock stopped by pauseScene and raises brightness again.
        _startControlTimer();

        _requestMaxBrightness();

        //if there is an overlay displayed, move back
        if(panelQRViewOverlay!=null && panelQRViewOverlay.getVisibility()==View.VISIBLE){
            onNavigateUp();
        }
    }

    @Override
    public void close() {
        // Same cleanup as pauseScene, done after the base close.
        super.close();

        if(panelBTOverlay.getVisibility()!=View.GONE) {
            _closeBTOverlay();
        }
        _stopDynamicQRCodeRefreshTask();
        _stopControlTimer();

        _restoreBrightness();
    }

    private void _updateControlTimer() {
        // Called from the clock thread each second; the formatting and the text update run on the
        // UI thread and show the current time as HH:MM:SS inside the control string.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String date = FormatterUtils.formatDateTimeHHMMSS(GregorianCalendar.getInstance());
                txtControl.setText(getString(R.string.transittitletickets_control,date));
            }
        });
    }


    /**
     * Runs on a background thread. The PDF URL comes from the manager's cache or else from the
     * server; the file comes from the remote files cache or else is downloaded, registered in the
     * cache and handed to _onPDFReady. Any thrown error clears requestingPDF and shows the error
     * toast from this thread.
     */
    private void _loadPDF(TransitTicket ticket) {
        try {
            //get download url of the PDF
            String idTicketPDFURL = tuiController.getAppController().getTransitManager().getCachedTicketPDFURL(ticket.getId());
            if(idTicketPDFURL==null){
                idTicketPDFURL = tuiController.getAppController().getTransitManager().getTicketPDFURL(getContext(),ticket.getId());
            }
            File fCached = filesCache.getCachedFile(idTicketPDFURL);
            if(fCached==null){
              final String pdfURL =  idTicketPDFURL;
              tuiController.getAppController().getCommonBookingManager().downloadProtectedFile(getContext(),pdfURL, new DownloadFileCallback() {
                    @Override
                    public void onFileDownloadedOk(String url, String localFile) {
                        filesCache.fileDownloaded(url, localFile);
                        _onPDFReady(filesCache.getCachedFile(pdfURL));
                    }

                    @Override
                    public void onFileDownloadFailed(String errorMsg) {
                        // A failed download clears the in-flight flag so the user can try again.
                        requestingPDF = false;
                        tuiController.showToastFromExternalThread(R.string.transitticketdetail_error_gettingdetails, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                });
            }else{
                _onPDFReady(fCached);
            }
        }catch(Throwable t){
            Debug.e("Error getting ticket PDF",t);
            requestingPDF = false;
            tuiController.showToastFromExternalThread(R.string.transitticketdetail_error_gettingdetails, true, TakseeUIController.MSGTYPE_ERROR);
        }
    }

    private void _onPDFReady(final File fPDF) {
        // The flag is cleared first so a new PDF click is possible even if rendering fails; a null
        // file ends here.
        requestingPDF = false;
        if(fPDF!=null){
            try {
                // The descriptor, renderer and first page are opened on the calling thread; if a
                // step fails, what was already opened is closed before rethrowing into the outer
                // catch, which only logs.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(fPDF,ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer;
                try {
                    renderer = new PdfRenderer(pfd);
                }catch(Throwable t){
                    try{pfd.close();}catch(Throwable t2){}
                    throw t;
                }
                final PdfRenderer.Page page;
                try {
                    page = renderer.openPage(0);
                }catch(Throwable t){
                    try{renderer.close();}catch(Throwable t2){}
                    try{pfd.close();}catch(Throwable t2){}
                    throw t;
                }

                if(page!=null) {
                    // Measuring, rendering and closing happen on the UI thread; the finally block
                    // closes page, renderer and descriptor in that order whether or not rendering
                    // succeeded.
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int origHeight = page.getHeight();
                                int origWidth = page.getWidth();

                                //define bitmap size
                                imgPDFView.setVisibility(View.VISIBLE);
                                imgPDFView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                // The bounds are read from the view's current layout size, not
                                // from the measurement made just before; before the first layout
                                // the screen size is used.
                                int boundsHeight = imgPDFView.getHeight();
                                int boundsWidth = imgPDFView.getWidth();
                                if(boundsHeight<=0 || boundsWidth<=0){
                                    boundsHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                                    boundsWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                                }

                                // Example: an A4 page of 842 by 595 points with bounds 1920 by
                                // 1080 is portrait, so it becomes 1920 high and 1920*595/842 =
                                // 1356 wide.
                                int[] ajustedDims = _calculatePDFImageSize(origHeight,origWidth,boundsHeight,boundsWidth);
                                int adjHeight = ajustedDims[0];
                                int adjWidth = ajustedDims[1];

                                //render
                                Bitmap bmp = Bitmap.createBitmap(adjWidth,adjHeight,Bitmap.Config.ARGB_8888);
                                page.render(bmp,null,null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                imgPDFView.setImageDrawable(new BitmapDrawable(getContext().getResources(),bmp));
                            }catch(Exception e){
                                if(Debug.DEBUG) Debug.e("TransitTitleTicketsListScene._onPDFReady",e);
                            }finally{
                                try{page.close();}catch(Throwable t){}
                                try{renderer.close();}catch(Throwable t){}
                                try{pfd.close();}catch(Throwable t){}
                            }
                        }
                    });
                }
            }catch(Throwable t){
                Debug.e("TransitTitleTicketsListScene.showPDF: ERROR",t);
            }
        }
    }

    /**
     * Calculate the size of the PDF image, bounded to the available dimensions
     *
     * @return array of 2 position, height and width
     */
    private int[] _calculatePDFImageSize(int origHeight, int origWidth, int boundsHeight, int boundsWidth) {
        // Fits one side only: portrait and square pages take the bounds height and derive the
        // width, landscape pages take the bounds width and derive the height, truncating with
        // integer division. Example: a page 595 high and 842 wide in bounds 1080 wide gives
        // 595*1080/842 = 763 high by 1080 wide.
        int[] result = new int[]{0,0};
        if(origHeight>=origWidth){
            result[0] = boundsHeight; //height
            result[1] = boundsHeight*origWidth/origHeight;//width
        }else {
            result[0] = origHeight*boundsWidth/origWidth;//height
            result[1] = boundsWidth;//width
        }
        return result;
    }




    public boolean isSupportedTicketAction(MobilityServiceAction action) {
        // Exactly the four action types that onTicketActionClick dispatches; null gives false.
        return action!=null && (action.isTypeTransitTicketValidateReadingQR()||action.isTypeTransitTicketShowPDF() || action.isTypeTransitTicketValidateBT() || action.isTypeTransitTicketShowDynamicQR());
    }


    public boolean isSupportedTicketPassAction(MobilityServiceAction action) {
        // At pass level only QR-reading validation is offered, matching the fact that
        // onTicketActionClick uses ticketPass only on that path.
        return action!=null && action.isTypeTransitTicketValidateReadingQR();
    }

    @Override
    public void onBluetoothAdapterStateChanged(boolean on) {
        // Only the adapter turning on matters. The task is copied to a local and the field cleared
        // before running, so it runs once even if another change arrives; off events are ignored.
        if(on){
            Runnable taskOnBTOn = onBTOnTask;
            if(taskOnBTOn!=null){
                onBTOnTask = null;
                taskOnBTOn.run();
            }
        }
    }


    @Override
    public void onProcessTransitTicketValidationByBT(boolean ok, String errorMsg, TransitPassPendingValidation pending) {
        // Result of a pending Bluetooth validation sent to the server; a failure shows its
        // message, and the list is repainted either way.
        if(!ok) {
            tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
        }
        tuiController.repaintCurrentScene(false); //in any case refresh the list
    }

    public void onDismissPopup(PopupWindow popup) {
        // Clears only when the dismissed popup is the tracked one, so dismissing an older popup
        // after a newer one opened keeps the newer one tracked.
        if(popup == currentOverflowMenuPopup){
            currentOverflowMenuPopup = null;
        }
    }

    public void onShowPopup(PopupWindow popup) {
        currentOverflowMenuPopup = popup;
    }


    /**
     * Shows the progress bar and cancels on a background thread; onCancelTransitTicketOk and
     * onCancelTransitTicketError hide the progress again.
     */
    public void cancelTicket(final TransitTicket ticket) {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().cancelTicket(getContext(),ticket.getId(),TransitTitleTicketsListScene.this);
            }
        });
    }


    @Override
    public void onCancelTransitTicketOk() {
        // Success hides the progress and repaints the scene so the list reflects the cancellation.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                progress.setIndeterminate(false);
                progress.setVisibility(View.GONE);
                tuiController.repaintCurrentScene(false);
            }
        });
    }


    @Override
    public void onCancelTransitTicketError(final String errorMsg) {
        // On error the list is left unchanged and only the message is shown.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.GONE);
                tuiController.showToast(errorMsg,true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }


    /**
     * Normalize a RSSI value to a percentage value
     */
    private float _normalizeRSSI(int rssi) {
        // Maps signal strength linearly from -75 dBm (0%) to -45 dBm (100%), with 0 treated as no
        // reading and values outside the range clamped. Example: -60 gives (100*(-60+75))/30 = 50,
        // and -50 gives 2500/30, about 83.3.
        if(rssi==0 || rssi<=-75){
            return 0f;
        }else if(rssi>=-45){
            return 100f;
        }else {
            return (100f*(rssi- -75))/(30);
        }
    }
}
