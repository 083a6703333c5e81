/*
 * get in AppCustomization builds this customization for its fixed package name. It turns on route
 * tracking, user documents, promos, card payment, shared bookings, postal address and account
 * deletion over the common defaults. It also sets its own log tag and UI customization.
 */
package com.caldalio.umabase.customization;

import com.caldalio.umabase.customization.ui.DefaultUICustomization;
import com.caldalio.umabase.customization.ui.UICustomization;

public class DefaultAppCustomization extends CommonAppCustomization {
	
	/**
	 * Created once for each instance, so getUICustomization returns the same object on every call.
	 */
	private UICustomization uiCustomization = new DefaultUICustomization();

	@Override
	public UICustomization getUICustomization() {
		return uiCustomization;
	}

	@Override
	public boolean isRouteTrackingCapable() {
		return true;
	}
	
	@Override
	public boolean isEnableUserDocuments() {
		return true;
	}

	@Override
	public boolean isEnablePromos() {
		return true;
	}
	
	@Override
	public boolean enablePayWithCard() {
		return true;
	}

	@Override
	public boolean enableSharedBookings() {
		return true;
	}

	@Override
	public String getDebug_LogTag() {
		return "TAKSEE";
	}
	
	@Override
	public boolean isEnableUserPostalAddress() {
		return true;
	}
	
	@Override
	public boolean isEnableDeleteAccount() {
		return true;
	}
}
