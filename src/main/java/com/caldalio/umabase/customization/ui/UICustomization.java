/*
 * Defines what the app asks its UI layer for: factories that build each scene, the booking-error
 * dialog, styled toasts and help handling, plus flags and values. The app reaches an instance
 * through AppCustomization.getUICustomization. The factories return new Scene objects bound to the
 * given controller, and the other methods only answer questions, so implementations can stay
 * stateless. CommonUICustomization implements every method, and subclasses override only what they
 * change.
 */
package com.caldalio.umabase.customization.ui;

import android.location.Location;
import android.widget.Toast;

import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.AddressSelectionListener;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class UICustomization {
	
	public abstract void showOnBookingErrorDialog(TakseeUIController UIC, String msg);
	
	/**
	 * This is the only factory that takes the base UIController type. The others need a
	 * TakseeUIController.
	 */
	public abstract Scene buildNewSplashScene(UIController UIC);
	
	public abstract Scene buildNewHomeScene(TakseeUIController UIC, HashMap<String, Object> params);
	
	public abstract Scene buildNewUserProfileScene(TakseeUIController UIC, HashMap<String, Object> params);

	public abstract Scene buildNewSignUpScene(TakseeUIController UIC, HashMap<String, Object> params, DeeplinkData dld);
	
	public abstract Scene buildNewAddAuthorizationScene(TakseeUIController UIC);
	
	public abstract Scene buildNewHelpScene(TakseeUIController UIC);
	
	public abstract Scene buildNewBookingBreaksScene(TakseeUIController UIC);
	
	public abstract Scene buildNewLoginScene(TakseeUIController UIC, DeeplinkData dld);
	
	public abstract Scene buildNewSignUpConfirmationCodeScene2(TakseeUIController UIC);

	/**
	 * CommonUICustomization forwards these arguments to the scene in this exact order, so
	 * reordering them here means changing every implementation.
	 */
	public abstract Scene buildNewAddressSelectorScene(TakseeUIController UIC, String title, BookingAddress dest, AddressSelectionListener listener, Location baseLocation, boolean skipHistory, long delayMillis, boolean canEditAddress, double minMatchLatitude, double minMatchLongitude);
	
	public abstract Scene buildNewBookingConfirmationScene(TakseeUIController UIC);
	
	public abstract Scene buildNewBookingDetailsScene(TakseeUIController UIC, Booking selBooking);

	/**
	 * In CommonUICustomization, type 0 to 3 chooses the colour and icon, and any other value gives
	 * a plain toast. The toast comes back unshown.
	 */
	public abstract Toast makeCustomToast(TakseeUIController UIC, String message, int type);

	public abstract void showCustomHelp(TakseeUIController UIC);

	public abstract boolean enableLateralNavigationMenu();

	/**
	 * Returns a scene code, which CommonUICustomization sets to 1.
	 */
	public abstract int getSceneOnFirstAppUse();

	public abstract boolean enablePPHeader();

	/**
	 * Implementations may append actions to the list passed in. CommonUICustomization adds none.
	 */
	public abstract void addCustomNavOptions(TakseeUIController UIC, LinkedList<NavigationMenuAction> actions);
	
	public abstract boolean isEnableHelpOnMenu();
	
	public abstract boolean isEnableHelpOnMapScene();

	/**
	 * CommonUICustomization returns 0 here, which is not a valid resource id.
	 */
	public abstract int getCustomHelpIconResId();

	public abstract boolean hideIntercomOnHelpScene();

	public abstract int getDialogsThemeId();

	public abstract boolean isEnableShowIncomingCabInTracking();

	/**
	 * CommonUICustomization returns 0.
	 */
	public abstract long getMinSplashScreenTimeMS();

	public abstract boolean enableNavigateToDestinationOnBookingDetails();

	/**
	 * Returns a scene code, which CommonUICustomization sets to 13.
	 */
	public abstract int getOnBookingProcessedOkTargetScene();

}
