/*
 * Provides the standard UI behaviour. Each buildNew factory returns a fresh standard scene and
 * passes its arguments on unchanged. The class also shows a dismissable booking-error dialog and
 * builds a toast whose colour and icon depend on a numeric type. The remaining methods return
 * fixed flags and values. It keeps no state, so subclasses such as DefaultUICustomization override
 * only what differs.
 */
package com.caldalio.umabase.customization.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.SignUpConfirmationCodeScene2;
import com.caldalio.umabase.ui.scenes.common.SplashScene;
import com.caldalio.umabase.ui.scenes.common.StdAddAuthorizationScene2;
import com.caldalio.umabase.ui.scenes.common.StdAddressSelectorScene2;
import com.caldalio.umabase.ui.scenes.common.StdHelpScene2;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.scenes.common.StdLoginScene2;
import com.caldalio.umabase.ui.scenes.common.StdSignUpScene2;
import com.caldalio.umabase.ui.scenes.common.StdUserProfileScene2;
import com.caldalio.umabase.ui.scenes.transferbooking.BookingBreaksScene2;
import com.caldalio.umabase.ui.scenes.transferbooking.StdBookingConfirmationScene2;
import com.caldalio.umabase.ui.scenes.transferbooking.StdBookingDetailsScene2;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class CommonUICustomization extends UICustomization {

	@Override
	public void showOnBookingErrorDialog(final TakseeUIController UIC, String msg) {
		AlertDialog.Builder bldr = DialogUtils.getAlertBuilder(UIC.getActivity());
		bldr.setCancelable(true);
		bldr.setTitle(UIC.getContext().getString(R.string.bookingmap_errorOnPreBooking_title));
		// When ValidationUtils reports msg as empty, a generic message from resources is shown
		// instead.
		if (ValidationUtils.isEmpty(msg)) {
			bldr.setMessage(R.string.bookingmap_errorOnPreBooking_msg);
		} else {
			bldr.setMessage(msg);
		}
		// The only button just dismisses the dialog. setCancelable also lets the user close it by
		// tapping outside or pressing back.
		bldr.setNegativeButton(R.string.bookingmap_errorOnPreBooking_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		// The dialog is built and shown at once on the controller's activity, so this must run on
		// the UI thread.
		bldr.create().show();
	}

	@Override
	public Scene buildNewHomeScene(TakseeUIController UIC, HashMap<String, Object> params) {
		return new StdHomeScene3(UIC);
	}

	@Override
	public Scene buildNewUserProfileScene(TakseeUIController UIC, HashMap<String, Object> params) {
		return new StdUserProfileScene2(UIC);
	}

	@Override
	public Scene buildNewSignUpScene(TakseeUIController UIC, HashMap<String, Object> params, DeeplinkData dld) {
		return new StdSignUpScene2(UIC, dld);
	}

	@Override
	public Scene buildNewAddAuthorizationScene(TakseeUIController UIC) {
		return new StdAddAuthorizationScene2(UIC);
	}

	@Override
	public Scene buildNewHelpScene(TakseeUIController UIC) {
		return new StdHelpScene2(UIC);
	}

	@Override
	public Scene buildNewBookingBreaksScene(TakseeUIController UIC) {
		return new BookingBreaksScene2(UIC);
	}
	
	@Override
	public Scene buildNewLoginScene(TakseeUIController UIC, DeeplinkData dld) {
		return new StdLoginScene2(UIC, dld);
	}
	
	@Override
	public Scene buildNewSignUpConfirmationCodeScene2(TakseeUIController UIC) {
		return new SignUpConfirmationCodeScene2(UIC);
	}
	
	@Override
	public Scene buildNewAddressSelectorScene(TakseeUIController UIC, String title, BookingAddress dest, AddressSelectionListener listener, Location baseLocation, boolean skipHistory, long delay, boolean askConfirmLocation, double minLat, double minLhg) {
		// Arguments are passed on in the declared order, even where names differ from
		// UICustomization, for example askConfirmLocation and canEditAddress.
		return new StdAddressSelectorScene2(UIC, title, dest, listener, baseLocation, skipHistory, delay, askConfirmLocation, minLat, minLhg);
	}
	
	@Override
	public Scene buildNewBookingConfirmationScene(TakseeUIController UIC) {
		return new StdBookingConfirmationScene2(UIC);
	}

	@Override
	public Scene buildNewBookingDetailsScene(TakseeUIController UIC, Booking bkng) {
		return new StdBookingDetailsScene2(UIC, bkng);
	}
	
	@Override
	public Toast makeCustomToast(TakseeUIController UIC, String message, int type) {
		Toast toast = new Toast(UIC.getContext());
		View toastView = UIC.inflateView(R.layout.toast2);
		View inn = toastView.findViewById(R.id.toast2_innerFrame);
		TextView txt = (TextView) toastView.findViewById(R.id.toast2_txt);
		// This default applies to types 2 and 3, which set only a background colour.
		int icon = R.drawable.ic_dialog_error2;
		switch (type) {
		case 0:
			icon = R.drawable.ic_dialog_info2;
			inn.setBackgroundResource(R.color.booking_darkblue);
			break;
		case 1:
			icon = R.drawable.ic_dialog_ok2;
			inn.setBackgroundResource(R.color.booking_darkgreen);
			break;
		case 2:
			inn.setBackgroundResource(R.color.booking_darkyellow);
			break;
		case 3:
			inn.setBackgroundResource(R.color.booking_red);
			break;
		default:
			// 0 marks no icon, since 0 is never a valid Android resource id. The check below then
			// skips the drawable.
			icon = 0;
			break;
		}
		txt.setText(message);
		if (icon != 0) {
			// The icon is placed above the text, in the top position.
			txt.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			// setCompoundDrawablePadding takes pixels, so the gap between icon and text is not
			// scaled for screen density.
			txt.setCompoundDrawablePadding(40);
		}
		txt.setTextColor(Color.WHITE);
		toast.setView(toastView);
		toast.setMargin(0, 0);
		// The toast is returned but not shown, so the caller must call show.
		return toast;
	}

	@Override
	public void showCustomHelp(TakseeUIController UIC) {
		// Opens the standard help screen through the navigation controller instead of building a
		// custom help scene.
		UIC.getNavigationController().gotoStdHelp();
	}

	@Override
	public Scene buildNewSplashScene(UIController UIC) {
		return new SplashScene(UIC);
	}

	@Override
	public void addCustomNavOptions(TakseeUIController UIC, LinkedList<NavigationMenuAction> actions) {
	}

	@Override
	public boolean enableLateralNavigationMenu() {
		return true;
	}

	@Override
	public int getSceneOnFirstAppUse() {
		return 1;
	}

	@Override
	public int getCustomHelpIconResId() {
		// Returns 0, which is never a valid resource id.
		return 0;
	}

	@Override
	public boolean enablePPHeader() {
		return false;
	}

	@Override
	public boolean hideIntercomOnHelpScene() {
		return true;
	}

	@Override
	public int getDialogsThemeId() {
		return R.style.TDialogTheme;
	}

	@Override
	public boolean isEnableShowIncomingCabInTracking() {
		return true;
	}

	@Override
	public long getMinSplashScreenTimeMS() {
		// Imposes no minimum time on the splash screen.
		return 0;
	}

	@Override
	public boolean isEnableHelpOnMenu() {
		return true;
	}

	@Override
	public boolean isEnableHelpOnMapScene() {
		return false;
	}

	@Override
	public boolean enableNavigateToDestinationOnBookingDetails() {
		return false;
	}

	@Override
	public int getOnBookingProcessedOkTargetScene() {
		return 13;
	}
}
