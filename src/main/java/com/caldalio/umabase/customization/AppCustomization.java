/*
 * Holds the one customization object for the whole process, which the rest of the app reads for
 * feature flags, booking rules, password hashing and its UI customization. The first call to get
 * fills the shared field. For one fixed package name it builds DefaultAppCustomization. Otherwise
 * it creates, by reflection, the class named in a string resource. set installs an object only
 * while the field is still empty, so it must run before the first successful get to have any
 * effect.
 */
package com.caldalio.umabase.customization;

import android.content.Context;
import android.util.Log;

import com.caldalio.umabase.R;
import com.caldalio.umabase.customization.ui.UICustomization;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;

public abstract class AppCustomization {
	
	/**
	 * Shared by get and set. Both are synchronized on the class, so only one thread at a time can
	 * fill the field.
	 */
	private static volatile AppCustomization ac;

	public static synchronized AppCustomization get(Context context) {
		if(ac==null) {
			if("com.taksee.uma".equals(context.getPackageName())) {
				ac = new DefaultAppCustomization();
			} else {
				// The resource must hold a fully qualified class name that has a public
				// no-argument constructor, as Class.newInstance requires.
				String appCustomizationClass = context.getString(R.string.custom_appCustomizationClass);
				try {
					// The cast throws if the loaded class does not extend AppCustomization. That
					// error is caught below like any other failure.
					ac = (AppCustomization) Class.forName(appCustomizationClass).newInstance();
				} catch (Throwable e) {
					// After a failure the field stays null, so this call returns null and the next
					// call tries again.
					Debug.e("FATAL: Error getting AppCustomization impl", e);
				}
			}
		}
		return ac;
	}
	
	/**
	 * The first installed object wins. Later calls only log and leave the current customization in
	 * place.
	 */
	public static synchronized void set(AppCustomization _ac) throws IllegalStateException {
		if(ac == null) {
			ac = _ac;
			Log.w(ac.getDebug_LogTag(), "Customización inicializada");
		} else {
			Log.w(ac.getDebug_LogTag(), "Ya hay una customización aplicada, ignorando intento de sobreescribirla");
		}
	}
	
	
	public abstract UICustomization getUICustomization();

	public abstract boolean enableUserAuthorizations();
	
	public abstract boolean askAlwaysForDestination();
	
	public abstract String getDebug_LogTag();
	
	public abstract boolean isEnableTaxiTracking();
	
	public abstract boolean isDestinationRequired(Booking bkng);

	/**
	 * In CommonAppCustomization this returns a localized error text for an invalid booking, or
	 * null when the booking passes.
	 */
	public abstract String validateBooking(Context ctx, Booking bkng);

	public abstract boolean isEnableUserPostalAddress();

	public abstract boolean isEnableUserDocuments();

	public abstract boolean isAuthCodeRequiredForSignup();

	public abstract boolean isRouteTrackingCapable();

	public abstract String calculatePassHash(String passwd);

	public abstract Class<?> getMainActivityClass();

	public abstract boolean allowsPM(int mid, Booking bkng, User usr);

	public abstract boolean enablePayWithCard();

	public abstract boolean isEnablePromos();

	public abstract String getBookingContactPhoneNumber(Booking selBooking		, Context context);

	public abstract boolean enableSharedBookings();

	public abstract boolean isEnableDeleteAccount();

	public abstract boolean allowAccessWithoutLogin();
}
