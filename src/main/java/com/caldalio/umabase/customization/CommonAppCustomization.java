/*
 * Supplies the shared defaults that customizations build on. Most optional features are off, every
 * booking needs a destination, and the main activity is fixed. Passwords are hashed as SHA-1 and
 * encoded in Base64. getUICustomization is still abstract, so a subclass must supply it and may
 * override any flag.
 */
package com.caldalio.umabase.customization;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.user.User;

import org.apache.shiro.crypto.hash.Sha1Hash;

public abstract class CommonAppCustomization extends AppCustomization {

	@Override
	public boolean isDestinationRequired(Booking bkng) {
		// Returns true for every booking, so validateBooking rejects any booking whose destination
		// is missing or has no coordinates.
		return true;
	}

	@Override
	public boolean isEnableUserDocuments() {
		return false;
	}

	@Override
	public boolean isAuthCodeRequiredForSignup() {
		return false;
	}

	@Override
	public boolean isEnablePromos() {
		return false;
	}
	
	@Override
	public boolean enablePayWithCard() {
		return false;
	}

	@Override
	public boolean enableSharedBookings() {
		return false;
	}

	public boolean isRouteTrackingCapable() {
		return false;
	}
	
	public boolean askAlwaysForDestination() {
		return false;
	}

	@Override
	public Class<?> getMainActivityClass() {
		return MainActivity.class;
	}

	@Override
	public String calculatePassHash(String passwd) {
		
		// A null or empty password is returned as an empty string without being hashed.
		if(passwd==null || passwd.length()==0){
			return "";
		}
		
		// Only the password is passed to Sha1Hash, with no salt argument. The 20-byte digest
		// becomes a 28-character Base64 string.
		return new Sha1Hash(passwd).toBase64();	
	}

	@Override
	public String validateBooking(Context context, Booking bkng) {
		// If no destination is required, the other checks are skipped. A null destination
		// short-circuits before hasCoords is called.
		if (isDestinationRequired(bkng) && (bkng.getDestination() == null || !bkng.getDestination().hasCoords())) {
			return context.getString(R.string.defaultAppCustomization_bookingValidation_bookingWODest);
		} else {
			return null;
		}
	}
	
	@Override
	public String getBookingContactPhoneNumber(Booking bkng, Context ctx) {
		// The context is not used here. The number comes only from the booking's supplier phone
		// field.
		return bkng.getPhoneNumberSupplier();
	}

	@Override
	public String getDebug_LogTag() {
		return "UMA";
	}

	@Override
	public boolean enableUserAuthorizations() {
		return true;
	}

	@Override
	public boolean isEnableTaxiTracking() {
		return true;
	}

	@Override
	public boolean isEnableUserPostalAddress() {
		return false;
	}

	@Override
	public boolean isEnableDeleteAccount() {
		return false;
	}
	
	@Override
	public boolean allowAccessWithoutLogin() {
		return false;
	}
	
	@Override
	public boolean allowsPM(int poiType, Booking bkng, User usr) {
		return true;
	};
}
