/*
 * Lists a driver's recorded routes that are ready to send and lets the user pick and submit some
 * of them. The constructor wires up the list and send button, then fetches routes for the payment
 * profile on a background task. The result returns through onGetRoutes or onGetRoutesError, which
 * switch to the UI thread and fill the adapter. Tapping an item toggles its selection and
 * re-evaluates the send button. Sending asks for confirmation, then processes the selected ids in
 * the background, and success navigates to route tracking using both ids given to the constructor.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.routes.GetUserRoutesCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessSendRoutesCallback;
import com.caldalio.umabase.model.routes.AbstractDriverRouteItem;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.routes.DriverRoutesAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;

public class SendDriverRoutesScene extends Scene
        implements View.OnClickListener, GetUserRoutesCallback, ProcessSendRoutesCallback, RecyclerTouchListener.OnItemClickListener,
            INavigateUpCapableScene, IBackCapableScene {

    private ProgressBar progressBar;
    private Button btnSend;
    private DriverRoutesAdapter adapter;
    /**
     * Payment profile whose routes are loaded here; it is passed on, together with
     * travelProgramId, when navigating after a successful send.
     */
    private long paymentProfileId;
    private final long travelProgramId;

    public SendDriverRoutesScene(TakseeUIController controller,
                                 long paymentProfileId,
                                 long travelProgramId) {
        super(controller, R.layout.scn_routetracking_send, R.string.driverroutetracking_send_title, 1);
        this.paymentProfileId = paymentProfileId;
        this.travelProgramId = travelProgramId;
        final SendDriverRoutesScene _this = this;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sendroutes_list);
        adapter = new DriverRoutesAdapter(controller, null, null,true);
        //layout managers
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //itemanimators
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //adapters
        recyclerView.setAdapter(adapter);
        // Item taps arrive at onItemClick, which toggles selection; long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));
        btnSend = (Button) findViewById(R.id.sendroutes_btn_send);
        btnSend.setOnClickListener(this);
        // Sets the button from the adapter's current selection before any routes have been loaded.
        _checkSendStatus();
        progressBar = (ProgressBar) findViewById(R.id.sendroutes_progress);
        progressBar.setIndeterminate(true);
        // Captured under the callback interface because inside the anonymous Runnable, this would
        // refer to the Runnable rather than the scene.
        final GetUserRoutesCallback callback = _this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the manager reports back through onGetRoutes or
                // onGetRoutesError on this scene.
                controller.getAppController().getDriverTrackingManager().getRoutesReadyToSend(getContext(), callback, paymentProfileId);
            }
        });
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        // Back behaves exactly like navigate up, and returning true reports the back press as
        // handled.
        onNavigateUp();
        return true;
    }

    private void _checkSendStatus() {
        // The send button is enabled only while the adapter reports a selection; this runs at
        // construction, after each item tap and after a failed send.
        btnSend.setEnabled(adapter.isAnySelected());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.sendroutes_btn_send) {
            _sendRoutes();
        }
    }

    private void _sendRoutes() {
        // Kept as a scene reference so the nested Runnable can pass the scene, not itself, as the
        // send callback.
        final SendDriverRoutesScene callback = this;
        tuiController.askForConfirmation(R.string.driverroutetracking_action_sendroute_confirmationtitle,
                R.string.driverroutetracking_action_sendroutes_confirmationbody,
                R.string.common_yes, R.string.common_cancel,
                new Runnable() {
                    @Override
                    public void run() {
                        // Disabled before work starts so a second tap cannot resubmit;
                        // onSendRoutesError restores it from the current selection.
                        btnSend.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        // Read on the UI thread before handing off, so the background task works
                        // on a fixed array of ids.
                        final long[] selectedRouteIds = adapter.getSelectedIds();
                        // With no selected ids the send counts as successful: onSendRoutesOk shows
                        // the success toast and navigates away without calling the manager.
                        if (selectedRouteIds != null && selectedRouteIds.length > 0) {
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getAppController().getDriverTrackingManager().processSendRoutes(getContext(), selectedRouteIds, callback);
                                }
                            });
                        } else {
                            onSendRoutesOk();
                        }
                    }
                });
    }

    @Override
    public void onGetRoutes(final ArrayList<DriverRouteHeader> groupedItems, boolean total_send) {
        // The callback can come from the background task, so all view updates are posted to the UI
        // thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                // Flattens the grouped headers into the single item list the adapter displays.
                final ArrayList<AbstractDriverRouteItem> items = DriverRoutesAdapter.buildFlatList(groupedItems);
                _updateRoutes(items);
            }
        });
    }

    /**
     * Replaces all items at once and redraws the whole list with notifyDataSetChanged rather than
     * per-item notifications.
     */
    private void _updateRoutes(ArrayList<AbstractDriverRouteItem> items) {
        //reset adapter
        adapter._setItems(items);
        //notify changes to redraw corresponding items
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetRoutesError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                // A loading failure leaves the list as it was and only shows the error as a toast.
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onSendRoutesOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                tuiController.showToast(R.string.driverroutetracking_action_sendroute_ok, true, TakseeUIController.MSGTYPE_INFO_OK);
                // Leaves this scene for the route tracking screen with the same payment profile
                // and travel program ids.
                tuiController.getNavigationController().gotoDriverRouteTracking(paymentProfileId, travelProgramId);
            }
        });
    }

    @Override
    public void onSendRoutesError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                // Re-enables send if routes are still selected, undoing the disable done before
                // sending.
                _checkSendStatus();
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Toggles the tapped row, then updates the button to match the new selection.
        adapter.switchSelection(position);
        _checkSendStatus();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

}
