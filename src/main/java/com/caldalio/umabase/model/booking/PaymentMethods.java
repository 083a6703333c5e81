/*
 * Maps integer payment-method codes to a localized name and to drawable icons, and tells whether a
 * method is paid in the taxi. getPMName reads string resources, so it needs a Context. The icon
 * methods check the isCard flag before anything else, then account and voucher, and only then the
 * per-method switch.
 */
package com.caldalio.umabase.model.booking;

import android.content.Context;

import com.caldalio.umabase.R;

public class PaymentMethods {
	/**
	 * Codes shared by all the lookups below; PM_UNKOWN has no case of its own and falls to each
	 * default branch.
	 */
	public static final int PM_UNKOWN=10;
	public static final int PM_CASH=11;
	public static final int PM_CARD_MASTERCARD=12;
	public static final int PM_CARD_VISA=13;
	public static final int PM_CARD_AMEX=14;
	public static final int PM_CARD_DINERS=15;
	public static final int PM_ACCOUNT=50;
	public static final int PM_VOUCHER=60;

	public static String getPMName(Context ctx,int paymentMethod){
		String name = null;
		switch(paymentMethod){
		case PM_CASH:name = ctx.getString(R.string.pm_cash);break;
		case PM_CARD_MASTERCARD: name = ctx.getString(R.string.pm_mastercard);break;
		case PM_CARD_VISA: name = ctx.getString(R.string.pm_visa);break;
		case PM_CARD_AMEX: name = ctx.getString(R.string.pm_amex);break;	
		case PM_CARD_DINERS: name = ctx.getString(R.string.pm_diners);break;
		case PM_ACCOUNT: name = ctx.getString(R.string.pm_account);break;
		case PM_VOUCHER: name = ctx.getString(R.string.pm_voucher);break;
		// Any unlisted code, PM_UNKOWN included, yields the literal "---" rather than null.
		default:name = "---";
		}

		return name;
	}

	@Deprecated
	public static int getIcon(int paymentMethod,boolean isCard){
		int iconId = R.drawable.payment_business;
		// isCard wins over the method code, so getIcon(PM_CASH, true) gives the Visa icon.
		if(isCard)
			iconId = R.drawable.payment_visa;
		else if(paymentMethod==PM_ACCOUNT || paymentMethod==PM_VOUCHER)
			iconId = R.drawable.payment_business;
		else{
			switch(paymentMethod){
			case PM_CASH:iconId = R.drawable.payment_cash;break;
			case PM_CARD_MASTERCARD: iconId = R.drawable.payment_mastercard;break;
			case PM_CARD_VISA: iconId = R.drawable.payment_visa;break;
			case PM_CARD_AMEX: iconId = R.drawable.payment_amex;break;	
			case PM_CARD_DINERS: iconId = R.drawable.payment_diners;break;
			// Unmatched codes give 0, which is never a valid Android resource id.
			default:iconId = 0;
			}
		}
		return iconId;
	}

	/**
	 * Same branching as getIcon with the newer icon set. For example, getIcon2(PM_CASH, true)
	 * returns ic_card2, and getIcon2(PM_UNKOWN, false) returns 0.
	 */
	public static int getIcon2(int paymentMethod,boolean isCard){
		int iconId = R.drawable.ic_business2;
		if(isCard)
			iconId = R.drawable.ic_card2;
		else if(paymentMethod==PM_ACCOUNT || paymentMethod==PM_VOUCHER)
			iconId = R.drawable.ic_business2;
		else{
			switch(paymentMethod){
			case PM_CASH:iconId = R.drawable.ic_money2;break;
			case PM_CARD_MASTERCARD: iconId = R.drawable.ic_mastercard2;break;
			case PM_CARD_VISA: iconId = R.drawable.ic_visa2;break;
			case PM_CARD_AMEX: iconId = R.drawable.ic_amex2;break;
			case PM_CARD_DINERS: iconId = R.drawable.ic_diners2;break;
			default:iconId = 0;
			}
		}

		return iconId;
	}

	/**
	 * Only PM_ACCOUNT returns false; voucher, unknown and undefined codes all count as paid in the
	 * taxi.
	 */
	public static boolean isPayInTaxiMethod(int pm){
		return pm!=PaymentMethods.PM_ACCOUNT;
	}
}
