/*
 * Lists the booking breaks of the current parking booking and, when the continue button is pressed
 * and the entered values pass validation, moves on to the booking summary. The current booking is
 * read from the parking booking manager, and its selected breaks are handed to the inherited
 * _initBBs, which builds them into the container. Back and navigate-up both return to the previous
 * state.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;

public class ParkingBookingBreaksScene extends AbstractParkingBookingBreaksScene implements IBackCapableScene, View.OnClickListener, INavigateUpCapableScene
{
    private ParkingBooking booking;

    private Button btnConfirm;


    public ParkingBookingBreaksScene(TakseeUIController tuiController)
    {
        super(tuiController, R.layout.scn_std_parkingbookingbreaks, R.string.bbreaks_title, 1);

        // Clearing this shared flag means the summary scene opened from here will send the user to
        // the payment profile editor when validation fails and no card is selected.
        ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = false;

        LinearLayout container = (LinearLayout) findViewById(R.id.parkinbookingbreaks_container);
        this.booking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();
        // Without a current booking, bbs becomes null and is still passed to _initBBs.
        this.bbs = (this.booking == null ? null : this.booking.getSelectedBookingBreaks());

        btnConfirm = (Button) findViewById(R.id.parkinbookingbreaks_btn_continue);
        btnConfirm.setOnClickListener(this);

        _initBBs(container, this.bbs, null);       
    }


    @Override
    public void onNavigateUp()
    {
        tuiController.backToPrevState();
    }


    @Override
    public boolean onBack()
    {
        this.onNavigateUp();
        // Navigates up and then returns true to report the back press as handled.
        return true;
    }


    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.parkinbookingbreaks_btn_continue)
        {
            this._validateAndConfirmBooking();
        }
    }

    private void _validateAndConfirmBooking()
    {
    	// Moves to the summary only when _loadAndValidateValues returns a non-null result;
    	// otherwise the scene stays open.
    	if(this._loadAndValidateValues() != null)
    	{
    		tuiController.getNavigationController().gotoParkingBookingSummary();
    	}
    }

}
