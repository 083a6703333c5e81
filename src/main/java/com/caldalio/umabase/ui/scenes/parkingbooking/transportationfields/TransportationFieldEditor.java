/*
 * Base for booking-break field editors. It pairs a transportation field with the view that edits
 * it. Subclasses read values, validate them and show errors, where in the text editor a null from
 * validateValue means the value is accepted.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking.transportationfields;

import android.view.View;

import com.caldalio.umabase.model.parking.TransportationField;

public abstract class TransportationFieldEditor {

    private final TransportationField transportationField;
    private View view;

    protected TransportationFieldEditor(TransportationField transportationField, View view) {
        this.transportationField = transportationField;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public TransportationField getTransportationField() {
        return transportationField;
    }

    public abstract String getSelectedValue();

    public abstract String validateValue();

    public abstract void setError(String error);

    public abstract void close();

}
