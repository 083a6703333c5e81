/*
 * Collects a new vehicle's plate, brand, model, colour and type and asks the parking booking
 * manager to create it. Saving checks the four text fields in order and stops at the first empty
 * one, marking it and showing a toast. A valid form disables the save button, shows a progress
 * dialog, and hands the request to AsyncUtils with this scene as callback. Both callback methods
 * move back to the UI thread, where success closes the scene and an error re-enables saving.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.CreateNewVehicleCallback;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.StringUtils;

public class NewVehicleScene extends Scene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene, CreateNewVehicleCallback {
    private TextView txtPlate;
    private TextView txtBrand;
    private TextView txtModel;
    private TextView txtColor;
    private Spinner spnType;

    /**
     * Created for each request and set to null by whichever callback dismisses it, so a later
     * callback does not dismiss it again.
     */
    private ProgressDialog progressDialog;

    public NewVehicleScene(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_newvehicle, R.string.newvehicle_title, 1);
        txtPlate = (TextView) findViewById(R.id.newvehicle_et_plate);
        txtBrand = (TextView) findViewById(R.id.newvehicle_et_brand);
        txtModel = (TextView) findViewById(R.id.newvehicle_et_model);
        txtColor = (TextView) findViewById(R.id.newvehicle_et_color);
        spnType = (Spinner) findViewById(R.id.newvehicle_spn_type);
        // Each entry pairs a localised label with the type string stored in UserVehicle;
        // _validateSaveAndBack reads that string back from the selected entry with getObject().
        NamedObject[] vehicleTypes = new NamedObject[]{
                new NamedObject(getString(R.string.vehicle_type_car), "car"),
                new NamedObject(getString(R.string.vehicle_type_moto), "motorbike"),
                new NamedObject(getString(R.string.vehicle_type_van), "van"),
                new NamedObject(getString(R.string.vehicle_type_other), "other")};
        ArrayAdapter<NamedObject> typesAdapter = new ArrayAdapter<NamedObject>(getContext(), R.layout.item_spinner_dark, vehicleTypes);
        typesAdapter.setDropDownViewResource(R.layout.item_spinner_dark_dropdown);
        spnType.setAdapter(typesAdapter);
        findViewById(R.id.newvehicle_btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newvehicle_btn_save) {
            _validateSaveAndBack();
        }
    }

    /**
     * Only the first empty field gets an error; for example, with brand and colour both empty only
     * brand is marked. All values are trimmed and the plate is also upper-cased, so " ab 123 "
     * becomes "AB 123".
     */
    private void _validateSaveAndBack() {
        String errorMsg = null;
        if (StringUtils.isEmpty(txtPlate.getText().toString())) {
            errorMsg = getString(R.string.newvehicle_error_noPlate);
            txtPlate.setError(errorMsg);
        } else if (StringUtils.isEmpty(txtBrand.getText().toString())) {
            errorMsg = getString(R.string.newvehicle_error_noBrand);
            txtBrand.setError(errorMsg);
        } else if (StringUtils.isEmpty(txtModel.getText().toString())) {
            errorMsg = getString(R.string.newvehicle_error_noModel);
            txtModel.setError(errorMsg);
        } else if (StringUtils.isEmpty(txtColor.getText().toString())) {
            errorMsg = getString(R.string.newvehicle_error_noColor);
            txtColor.setError(errorMsg);
        }

        if (errorMsg == null) {
            final UserVehicle vehicle = new UserVehicle();
            vehicle.setPlate(txtPlate.getText().toString().trim().toUpperCase());
            vehicle.setBrand(txtBrand.getText().toString().trim());
            vehicle.setModel(txtModel.getText().toString().trim());
            vehicle.setColor(txtColor.getText().toString().trim());
            vehicle.setType((String) ((NamedObject) spnType.getSelectedItem()).getObject());
            _requestCreateVehicle(vehicle);
        } else {
            tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
        }
    }

    /**
     * The save button stays disabled until onVehicleCreationError re-enables it, so no second
     * request can be started from this button while one is pending.
     */
    private void _requestCreateVehicle(final UserVehicle vehicle) {
        findViewById(R.id.newvehicle_btn_save).setEnabled(false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        final CreateNewVehicleCallback callback = this;
        // The request is handed to AsyncUtils.execute instead of running here. Its outcome comes
        // back through onVehicleCreatedOk or onVehicleCreationError.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getParkingBookingManager().requestNewVehicleCreation(getContext(), vehicle, callback);
            }
        });
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onVehicleCreatedOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(R.string.newvehicle_vehicleCreatedOk, false, TakseeUIController.MSGTYPE_INFO_OK);
                tuiController.backToPrevState();
            }
        });
    }

    @Override
    public void onVehicleCreationError(final String errorMessage) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                findViewById(R.id.newvehicle_btn_save).setEnabled(true);
                if (errorMessage != null)
                    tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
