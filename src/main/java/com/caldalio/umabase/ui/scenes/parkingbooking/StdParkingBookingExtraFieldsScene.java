/*
 * Builds the form for the current parking booking's extra data. It creates one text editor for
 * each of the selected parking's transportation fields that the booking manager does not mark as
 * special. After those come three contact editors for name, email and phone, prefilled from the
 * booking or else from the current user. Pressing continue validates the editors in order and
 * stops at the first failure. Accepted values are written back into the fields or the booking's
 * customer data, and each special field is filled with the manager's default. The flow then moves
 * on to the booking-breaks scene or the summary.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.ParkingBookingManager;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.TransportationField;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.parkingbooking.transportationfields.TextTransportationFieldEditor;
import com.caldalio.umabase.ui.scenes.parkingbooking.transportationfields.TransportationFieldEditor;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;

/**
 * Keeps two editor lists: one for the parking's own fields and one for the built-in contact
 * fields.
 */
public class StdParkingBookingExtraFieldsScene extends Scene
		implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener {

	private ParkingBooking booking;
	private Parking parking;
	/**
	 * Holds editors for non-special parking fields only, and stays null when the parking has no
	 * fields.
	 */
	private ArrayList<TransportationFieldEditor> editors = null;
	private TransportationField[] fields;
	
	/**
	 * These keys mark the three built-in contact fields, so validation can send each accepted
	 * value to the matching customer setter on the booking.
	 */
	private static final String KEY_CONTACT_NAME = "internal.contact.name";
	private static final String KEY_CONTACT_EMAIL = "internal.contact.email";
	private static final String KEY_CONTACT_PHONE = "internal.contact.phone";
	/**
	 * Created only when a parking exists, which is also the only case in which the continue button
	 * gets a listener. That button is the only route into _loadAndValidateValues, which loops over
	 * this list without a null check.
	 */
	private ArrayList<TransportationFieldEditor> contactEditors = null;

	public StdParkingBookingExtraFieldsScene(TakseeUIController controller) {
		super(controller, R.layout.scn_std_parkingbookingextrafields, R.string.parkingbookingextrafields_title, 1);
		// Resets a static flag on the summary scene each time this scene is constructed.
		ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = false;

		Button btnContinue = (Button) findViewById(R.id.parkinbookingextrafields_btn_continue);
		
		ParkingBookingManager manager = controller.getAppController().getParkingBookingManager();
		booking = manager.getCurrentParkingBooking();
        parking = (booking==null)?null:booking.getSelectedParking();
		if (parking==null){
			btnContinue.setEnabled(false);
		}else{
			btnContinue.setOnClickListener(this);
			fields = parking.getTransportationFields();
			LinearLayout container = (LinearLayout)findViewById(R.id.parkinbookingextrafields_container);
			int nDisplayedFields = 0;
			if (fields!=null && fields.length>0){
				editors = new ArrayList<TransportationFieldEditor>(6);
				for (int i=0;i<fields.length;i++){
					TransportationField f = fields[i];
					// Special fields get no editor. They are filled later with manager defaults,
					// and only after all validation succeeds.
					if ( manager.isSpecialField(f) ) continue;
					nDisplayedFields++;
					// Each field adds three rows to the container: a title label, then the editor,
					// then a separator. The mandatory mark is made invisible rather than gone, so
					// titles keep their alignment.
					ViewGroup itemContainer = (ViewGroup)controller.inflateView(R.layout.item_bbreaks_label2, container, true);
					((TextView)itemContainer.findViewById(R.id.itembblabel_title)).setText(_getTitle(f));
					((TextView)itemContainer.findViewById(R.id.itembblabel_mandatorymark)).setVisibility(f.isRequired()?View.VISIBLE:View.INVISIBLE);
					TextTransportationFieldEditor editor = new TextTransportationFieldEditor(controller, f, container, null, true);
					editors.add(editor);
					controller.inflateView(R.layout.item_bbreaks_sep2, container, true);
				}
			}
						
			// These fields exist only in this scene and never enter the parking's field array.
			// Their values go to the booking's customer name, email and phone instead.
			ArrayList<TransportationField> fakeContactFields = new ArrayList<TransportationField>(3);
			contactEditors = new ArrayList<TransportationFieldEditor>(3);
			fakeContactFields.add(_createNameContactExtraField());
			fakeContactFields.add(_createEmailContactExtraField());
			fakeContactFields.add(_createPhoneContactExtraField());
			
			for (int i=0;i<fakeContactFields.size();i++){
				TransportationField f = fakeContactFields.get(i);
				nDisplayedFields++;
				ViewGroup itemContainer = (ViewGroup)controller.inflateView(R.layout.item_bbreaks_label2, container, true);
				((TextView)itemContainer.findViewById(R.id.itembblabel_title)).setText(_getTitle(f));
				((TextView)itemContainer.findViewById(R.id.itembblabel_mandatorymark)).setVisibility(f.isRequired()?View.VISIBLE:View.INVISIBLE);
				TextTransportationFieldEditor editor = new TextTransportationFieldEditor(controller, f, container, null, false);
				contactEditors.add(editor);
				controller.inflateView(R.layout.item_bbreaks_sep2, container, true);
			}

			if (nDisplayedFields==0){
				_gotoNextBookingStep();
			}
		}

		
	}
	
	private TransportationField _createNameContactExtraField(){
		TransportationField res = new TransportationField();
		res.setTitle(getString(R.string.signup_name));
		res.setRequired(true);
		res.setKey(KEY_CONTACT_NAME);
		String userName = tuiController.getCurrentUser().getFullName();
		// A non-empty name already stored on the booking wins over the profile name. For example,
		// an empty customer name falls back to the user's full name.
		String currentValue = (booking!=null&&StringUtils.isNoEmpty(booking.getCustomerName()))?booking.getCustomerName():userName;
		res.setSelectedValue(currentValue);
		return res;
	}

	private TransportationField _createPhoneContactExtraField(){
		TransportationField res = new TransportationField();
		res.setTitle(getString(R.string.signup_phone));
		res.setRequired(true);
		res.setKey(KEY_CONTACT_PHONE);
		// The profile fallback joins prefix and number with one space. For example, prefix "+34"
		// and phone "600111222" give "+34 600111222".
		String userPhone = tuiController.getCurrentUser().getPhonePrefix()+" "+tuiController.getCurrentUser().getPhone();
		String currentValue = (booking!=null&&StringUtils.isNoEmpty(booking.getCustomerPhone()))?booking.getCustomerPhone():userPhone;
		res.setSelectedValue(currentValue);
		return res;
	}

	private TransportationField _createEmailContactExtraField(){
		TransportationField res = new TransportationField();
		res.setTitle(getString(R.string.signup_email));
		res.setRequired(true);
		res.setKey(KEY_CONTACT_EMAIL);
		String userMail = tuiController.getCurrentUser().getEmail();
		String currentValue = (booking!=null&&StringUtils.isNoEmpty(booking.getCustomerEmail()))?booking.getCustomerEmail():userMail;
		res.setSelectedValue(currentValue);
		return res;
	}
	
	/**
	 * Does nothing without a booking. A booking with no selected breaks goes straight to the
	 * summary; otherwise the breaks step comes next.
	 */
	private void _gotoNextBookingStep(){
		if (booking==null) return;
		BookingBreak[]bookingBreaks = booking.getSelectedBookingBreaks();
		if (bookingBreaks==null || bookingBreaks.length==0){
	    	tuiController.getNavigationController().gotoParkingBookingSummary();
 		}else{
        	tuiController.getNavigationController().gotoParkingBookingBreaks();
        }
	}
	private CharSequence _getTitle(TransportationField f){
		String title = f.getTitle();
		// A null title becomes an empty string, so the label never receives null text.
		if (title==null) title = "";
		return title;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.parkinbookingextrafields_btn_continue) {
			_validateAndContinue();
		}
	}
	private void _validateAndContinue(){
		if (_loadAndValidateValues()){
			_gotoNextBookingStep();
		}
	}

	@Override
	public boolean onBack() {
		onNavigateUp();
		return true;
	}

	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	/**
	 * Returns true only when every editor passes. An editor fails if it is required and empty, if
	 * it is the contact email and fails the email check, or if its own validateValue returns a
	 * message. Only the first failure is reported, by marking the editor, showing a toast and
	 * tracking the event. Each accepted value is stored as soon as it passes, so earlier editors
	 * keep their new values even when a later one fails.
	 */
	private boolean _loadAndValidateValues(){
		String ERROR = null;
		boolean res = true;
		ArrayList<String> errors = new ArrayList<String>(6);
		if (editors!=null && editors.size() >0 ){
			// The res condition ends the loop at the first failing editor. The contact loop below
			// also reuses res, so it is skipped entirely after a failure here.
			for (int i=0;res && i<editors.size(); i++){
				TransportationFieldEditor editor = editors.get(i);
				TransportationField f = editor.getTransportationField();
				String value = editor.getSelectedValue();
				// A non-required empty value is not rejected here. It still goes through the
				// editor's own validateValue.
				if (f.isRequired() && ValidationUtils.isEmpty(value)){
					ERROR = getString(R.string.bbreaks_error_mandatoryBB, f.getTitle());
					res = false;
				}else{
					ERROR = editor.validateValue();
					res = ERROR==null;
				}
				if (res){
					// Stores the input in the same field object that the editor was built with.
					f.setSelectedValue(value);
				}else if(ERROR!=null){
					tuiController.trackUsageValidationErrorEvent("TransportationField - "+f.getTitle());
					editor.setError(ERROR);
					tuiController.showToast(ERROR, true, TakseeUIController.MSGTYPE_ERROR);					
				}
			}
		}
		
		// Contact fields...
		for (int i=0;res && i<contactEditors.size(); i++){
			TransportationFieldEditor editor = contactEditors.get(i);
			TransportationField f = editor.getTransportationField();
			String currentValue = editor.getSelectedValue();
			if (f.isRequired() && ValidationUtils.isEmpty(currentValue)){
				ERROR = getString(R.string.bbreaks_error_mandatoryBB, f.getTitle());
				res = false;
			}else if(KEY_CONTACT_EMAIL.equals(f.getKey()) && !ValidationUtils.validateEmail(currentValue)){
				ERROR = getString(R.string.signup_error_badEmail);
				res = false;
			}else{
				ERROR = editor.validateValue();
				res = ERROR==null;
			}
			if (res){
				// Each accepted contact value is sent to a booking setter chosen by the field's
				// key.
				if (KEY_CONTACT_NAME.equals(f.getKey())){
					booking.setCustomerName(currentValue);
				}else if(KEY_CONTACT_EMAIL.equals(f.getKey())){
					booking.setCustomerEmail(currentValue);
			}else if(KEY_CONTACT_PHONE.equals(f.getKey())){
				booking.setCustomerPhone(currentValue);
			}
			
			}else if(ERROR!=null){
				tuiController.trackUsageValidationErrorEvent("TransportationField - "+f.getTitle());
				editor.setError(ERROR);
				tuiController.showToast(ERROR, true, TakseeUIController.MSGTYPE_ERROR);					
			}
		}

		// Defaults for special fields are applied only when every editor passed, using the booking
		// and parking as context.
		if (res && parking!=null && booking!=null){
			ParkingBookingManager manager = tuiController.getAppController().getParkingBookingManager();
			TransportationField[] fields = parking.getTransportationFields();
			if (fields!=null && fields.length>0){
				for (int i=0;i<fields.length;i++){
					TransportationField f = fields[i];
					if ( manager.isSpecialField(f) ) 
						f.setSelectedValue(manager.getDefaultValueForSpecialTransportationField(f, booking, parking));
				}
			}
		}
		
		return res;
	}
	@Override
	public void close() {
		// Closes the editors for the parking's fields, then hides the software keyboard.
		if (editors!=null && editors.size() >0 ){
			for (TransportationFieldEditor t:editors){
				t.close();
			}
		}
		tuiController.hideSWKeyboard();
	}
}
