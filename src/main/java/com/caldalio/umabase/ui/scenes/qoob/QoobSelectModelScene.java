/*
 * Lets the user pick a vehicle model from a list that the parking booking manager loads in the
 * background, filtered by a search field. The loaded array is kept in models. Every text change,
 * search action or completed load reruns _search, which filters that array and hands the result to
 * the adapter. Tapping an item saves it as the manager's selected model, the same selection the
 * home and booking scenes read, and then navigates up. The target is chosen from whether a model
 * is selected and from the previous state id.
 */
package com.caldalio.umabase.ui.scenes.qoob;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.qoob.GetQoobVehicleModelsCallback;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.qoob.SelectQoobModelAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;

public class QoobSelectModelScene extends Scene implements INavigateUpCapableScene, IBackCapableScene, GetQoobVehicleModelsCallback,
                                            TextView.OnEditorActionListener, TextWatcher, RecyclerTouchListener.OnItemClickListener {

    private final long ppId;
    private final long tpId;

    private EditText etSearch;
    private ProgressBar progressBar;
    private SelectQoobModelAdapter adapter;

    /**
     * Unfiltered list from the last successful load; null until then.
     */
    private QoobVehicleModel[] models;

    public QoobSelectModelScene (final TakseeUIController tuiController, long ppId, long tpId){
        super(tuiController, R.layout.scn_qoobselectmodel, R.string.qoobselectmodel_title, 1, 0, true);

        this.ppId = ppId;
        this.tpId = tpId;

        etSearch    = (EditText) findViewById(R.id.qoobselectmodel_et_search);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);

        progressBar = (ProgressBar) findViewById(R.id.qoobselectmodel_progress);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.qoobselectmodel_list);

        adapter = new SelectQoobModelAdapter(tuiController);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Item taps arrive in onItemClick, and long clicks are ignored.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // The progress shows until either load callback runs.
        _showProgress();

        final QoobSelectModelScene scene = this;
        final TakseeUIController controller = tuiController;
        // The request runs off the UI thread, and both callbacks post their work back with
        // runOnUIThread.
        AsyncUtils.execute(new Runnable() {
            public void run() {
                controller.getAppController().getParkingBookingManager()
                        .requestQoobVehicleModels(controller.getContext(), scene);
            }
        });
    }

    /**
     * With a selection, it returns to the previous state when that state's id is 501, and
     * otherwise opens Qoob home and removes this scene's state. Without a selection, it goes home
     * and removes this scene's state.
     */
    public void onNavigateUp(){
        boolean isModelSelected = tuiController.getAppController().getParkingBookingManager().getSelectedQoobVehicleModel() != null;

        if(isModelSelected){
            if(tuiController.getPrevStateId() == 501){
                tuiController.backToPrevState();
            }
            else{
                tuiController.getNavigationController().gotoQoobHome(ppId, tpId);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_SELECTVEHMODEL);
            }
        }
        else{
            tuiController.getNavigationController().gotoHome();
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_SELECTVEHMODEL);
        }
    }

    public boolean onBack(){
        onNavigateUp();
        return true;
    }

    private void _showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void _hideProgress(){
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the search IME action is consumed. It hides the keyboard and reruns the filter, which
     * afterTextChanged has already applied after each edit.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;
            tuiController.hideSWKeyboard();
            _search();
        }
        return handled;
    }

    private void _search(){
        String query = etSearch.getText().toString();
        // The local array shadows the field. Filtering always starts from the full loaded list, so
        // clearing the query restores every item.
        QoobVehicleModel[] models = _filter(this.models, query);
        adapter.setItems(models);
    }

    /**
     * An empty query returns the source array itself, null included. With a query, a null or empty
     * source gives null; otherwise it returns a new array of the models whose matchQuery accepts
     * the query, in source order. For example, three models with one match give a one-element
     * array.
     */
    private static QoobVehicleModel[] _filter(QoobVehicleModel[] sourceArray, String query) {
        QoobVehicleModel[] resArray = sourceArray;

        if(!StringUtils.isEmpty(query) ) {
            if(sourceArray != null && sourceArray.length > 0){
                // 12 is only the initial capacity; the list grows as needed.
                ArrayList<QoobVehicleModel> filteredItems = new ArrayList<QoobVehicleModel>(12);
                for(QoobVehicleModel model : sourceArray){
                    if(model.matchQuery(query)){
                        filteredItems.add(model);
                    }
                }
                resArray = filteredItems.toArray(new QoobVehicleModel[0]);
            }
            else{
                resArray = null;
            }
        }
        return resArray;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Filters after every edit, so the list follows the typing.
     */
    public void afterTextChanged(Editable s) {
        _search();
    }

    public void onGetQoobVehiclModelsOk(final QoobVehicleModel[] models) {
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                _setModels(models);
            }
        });
    }

    /**
     * Stores the full list and then reapplies the current query, so text typed before the load
     * finished is taken into account.
     */
    public void _setModels(QoobVehicleModel[] models) {
        this.models = models;
        _search();
    }

    /**
     * The list stays as it was (empty before any load), and the error shows as a toast.
     */
    public void onGetQoobVehiclModelsError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }


    /**
     * The position indexes the adapter's current, possibly filtered items, so it is resolved
     * through the adapter rather than models. The selection is saved before onNavigateUp, which
     * reads it to choose where to go.
     */
    public void onItemClick(View view, int position) {
        QoobVehicleModel selectedModel = adapter.getItem(position);
        tuiController.getAppController().getParkingBookingManager().saveSelectedQoobVehicleModel(selectedModel);

        onNavigateUp();
    }

    public void onItemLongClick(View view, int position) {
    }
}
