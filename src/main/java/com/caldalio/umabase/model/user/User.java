/*
 * Holds an account's identity, contact and address data, validation state, push ids, and the
 * arrays of cards, vehicles, favourite addresses and payment profiles. Lookup methods scan the
 * cards and profiles arrays linearly and return the first match or null. The @JsonIgnore
 * isEnable... methods derive feature flags by asking each payment profile in turn. Most fields are
 * volatile, so a value set on one thread is seen by readers on others; arrays are shared by
 * reference, and their elements are not covered.
 */
package com.caldalio.umabase.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public class User {
	private volatile long id;
	private volatile boolean sendValidationCodeRequestedOK;
	private volatile boolean validated;
	private volatile boolean emailVerified;
	private volatile boolean tempIsLogin;
	private volatile String email;
	private volatile String name;
	private volatile String surname;
	private volatile String phone;
	private volatile String phonePrefix;
	private volatile String additionalInfo;
	private volatile String companyName;
	private volatile String employeeCode;
	private volatile String tempAuthCode;

	private volatile String addressCity;
	private volatile String addressZipCode;
	private volatile String addressStreet;
	private volatile String addressHouseNumber;

	private volatile String GCMRegistrationId;
	private volatile String fcmSenderId;

	/**
	 * Boxed so it can be null; getNonNullAcceptedAd reads null as false.
	 */
	private volatile Boolean acceptedAd;

	private Authorization[] authorizations;

	/**
	 * Setters store, and getters return, the caller's array itself. Replacing the whole array is
	 * what goes through the volatile write; writes to single elements do not.
	 */
	private volatile CreditCard[] cards;
    private volatile UserVehicle[] vehicles;

	private volatile FavAddress[] favAddresses;
	private volatile PaymentProfile[] paymentProfiles;
	/**
	 * Id of the travel program chosen as default; 0 until set.
	 */
	private volatile long idDefaultTravelProgram;


	private volatile String trackingPlatformId;

	public User() {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getPhonePrefix() {
		return phonePrefix;
	}

	public void setPhonePrefix(String phonePrefix) {
		this.phonePrefix = phonePrefix;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSendValidationCodeRequestedOK(boolean sendValidationCodeRequestedOK) {
		this.sendValidationCodeRequestedOK = sendValidationCodeRequestedOK;
	}
	public boolean isSendValidationCodeRequestedOK() {
		return sendValidationCodeRequestedOK;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	public boolean isValidated() {
		return validated;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}


	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public void setAuthorizations(Authorization[] authorizations) {
		this.authorizations = authorizations;
	}

	public Authorization[] getAuthorizations() {
		return authorizations;
	}


	public void setGCMRegistrationId(String GCMRegistrationId) {
		this.GCMRegistrationId = GCMRegistrationId;
	}

	public String getGCMRegistrationId() {
		return GCMRegistrationId;
	}

	@Override
	public String toString() {
		// Prints a chosen subset: email, id, phone, names, the validation flags, the default
		// program id, and the profiles through Arrays.toString.
		return "User [email=" + email + ", id=" + id + ", phone=" + phone
				+ ", name=" + name + ", surname=" + surname
				+ ", sendValidationCodeRequestedOK="
				+ sendValidationCodeRequestedOK + ", validated=" + validated
				+ ", emailVerified=" + emailVerified
				+ ", idDefaultTravelProgram=" + idDefaultTravelProgram
				+ ", paymentProfiles=" + Arrays.toString(paymentProfiles) + "]";
	}
	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}
	public boolean isEmailVerified() {
		return emailVerified;
	}
	public void setTempAuthCode(String tempAuthCode) {
		this.tempAuthCode = tempAuthCode;
	}
	public String getTempAuthCode() {
		return tempAuthCode;
	}
	public void setTempIsLogin(boolean tempIsLogin) {
		this.tempIsLogin = tempIsLogin;
	}
	public boolean isTempIsLogin() {
		return tempIsLogin;
	}


	/**
	 * Returns name alone when surname is null, empty or only whitespace, e.g. name "Ana" with
	 * surname "  " gives "Ana"; otherwise joins them with one space.
	 */
	public String getFullName() {
		if (surname == null||surname.trim().length()==0) {
			return name;
		}
		return name + " " + surname;
	}

	public void setCards(CreditCard[] cards) {
		this.cards = cards;
	}
	public CreditCard[] getCards() {
		return cards;
	}
	/**
	 * Walks cards until a match is found. Each entry is kept only if it is non-null with a
	 * matching id; otherwise cc is reset to null so the loop continues. Returns null when cards is
	 * null, empty or has no such id.
	 */
	public CreditCard findBankCardById(long selectedBankCardId) {
		CreditCard cc = null;
		if (cards != null&&cards.length>0) {
			for (int i = 0; cc==null&&i < cards.length; i++) {
				cc = cards[i];
				if (cc==null||cc.getId() != selectedBankCardId) cc = null;
			}
		}
		return cc;
	}
	public void setFavAddresses(FavAddress[] favAddresses) {
		this.favAddresses = favAddresses;
	}
	public FavAddress[] getFavAddresses() {
		return favAddresses;
	}

	/**
	 * Same test as findBankCardById, but yields a boolean; the loop stops at the first hit and
	 * skips null entries.
	 */
	public boolean hasBankCard(long cardId) {
		CreditCard[] cc = getCards();
		boolean rv = false;
		for (int i = 0; cc != null&&!rv&&i < cc.length; i++) {
			rv = cc[i] !=null && cc[i].getId() == cardId;
		}
		return rv;
	}



	public PaymentProfile[] getPaymentProfiles() {
		return paymentProfiles;
	}
	public void setPaymentProfiles(PaymentProfile[] paymentProfiles) {
		this.paymentProfiles = paymentProfiles;
	}

	/**
	 * Returns the first profile whose id equals profId, or null when the array is null or nothing
	 * matches; the loop ends once pp is non-null.
	 */
	public PaymentProfile getPaymentProfile(long profId) {
		PaymentProfile pp = null;
		if (paymentProfiles !=null) {
			for (int i = 0; pp ==null&&i < paymentProfiles.length; i++) {
				pp = paymentProfiles[i];
				if (pp.getId()!= profId) pp = null;
			}
		}
		return pp;
	}

	/**
	 * Looks up a card by id in the same first-match way as getPaymentProfile.
	 */
	public CreditCard getCard(long idCreditCard) {
		CreditCard cc = null;
		if (cards !=null) {
			for (int i = 0; cc ==null&&i < cards.length; i++) {
				cc = cards[i];
				if (cc.getId()!= idCreditCard) cc = null;
			}
		}
		return cc;
	}

	@JsonIgnore
	public boolean isEnableCabBookings() {
		if (paymentProfiles ==null||paymentProfiles.length==0) return true;
		boolean bRV = false;
		for (int i = 0; !bRV&&i< paymentProfiles.length;i++) {
			bRV = paymentProfiles[i].isEnableCabBooking();
		}
		return bRV;
	}

	/**
	 * False with no profiles; otherwise true as soon as any profile enables parking booking.
	 */
	@JsonIgnore
	public boolean isEnableParkingBookings() {
		boolean bRV = false;
		if (paymentProfiles==null||paymentProfiles.length==0) return bRV;
		for (int i = 0; !bRV&&i< paymentProfiles.length;i++) {
			bRV = paymentProfiles[i].isEnableParkingBooking();
		}
		return bRV;
	}

	/**
	 * Same any-profile rule, defaulting to false, applied to driver tracking.
	 */
	@JsonIgnore
	public boolean isEnableDriverTracking() {
		boolean bRV = false;
		if (paymentProfiles==null||paymentProfiles.length==0) return bRV;
		for (int i = 0; !bRV&&i< paymentProfiles.length;i++) {
			bRV = paymentProfiles[i].isEnableDriverTracking();
		}
		return bRV;
	}


	public long getIdDefaultTravelProgram() {
		return idDefaultTravelProgram;
	}
	public void setIdDefaultTravelProgram(long idDefaultTravelProgram) {
		this.idDefaultTravelProgram = idDefaultTravelProgram;
	}


	public void setVehicles(UserVehicle[] vehicles) {
		this.vehicles = vehicles;
	}

	public UserVehicle[] getVehicles() {
		return vehicles;
	}

	/**
	 * Picks the first profile whose paymentDebt is present with a nonzero amountBalance. A null
	 * debt or a zero balance skips the profile, so a negative balance still counts.
	 */
	public PaymentProfile findFirstProfileWithDebt() {
		PaymentProfile pp = null;
		if (paymentProfiles != null && paymentProfiles.length > 0) {
			for (int i = 0; pp==null&&i < paymentProfiles.length; i++) {
				pp = paymentProfiles[i];
				if (pp.getPaymentDebt()==null||pp.getPaymentDebt().getAmountBalance()==0) {
					pp = null;
				}
			}
		}
		return pp;
	}

	public void setAcceptedAd(Boolean acceptedAd) {
		this.acceptedAd = acceptedAd;
	}
	public Boolean getAcceptedAd() {
		return acceptedAd;
	}

	/**
	 * Maps the three-state acceptedAd to a plain boolean, treating null as false.
	 */
	public boolean getNonNullAcceptedAd() {
		return acceptedAd !=null&&acceptedAd.booleanValue();
	}

	public void setTrackingPlatformId(String trackingPlatformId) {
		this.trackingPlatformId = trackingPlatformId;
	}
	public String getTrackingPlatformId() {
		return trackingPlatformId;
	}

	public void setAddressCity(String val) {
		this.addressCity = val;
	}
	public String getAddressCity() {
		return addressCity;
	}
	public void setAddressZipCode(String val) {
		this.addressZipCode = val;
	}
	public String getAddressZipCode() {
		return addressZipCode;
	}
	public void setAddressStreet(String val) {
		this.addressStreet = val;
	}
	public String getAddressStreet() {
		return addressStreet;
	}
	public void setAddressHouseNumber(String val) {
		this.addressHouseNumber = val;
	}
	public String getAddressHouseNumber() {
		return addressHouseNumber;
	}

	/**
	 * True if any profile enables car pooling; the flag reported here is read from
	 * isEnableCarPooling.
	 */
	@JsonIgnore
	public boolean isEnableMobility() {
		boolean bRV = false;
		if (paymentProfiles==null||paymentProfiles.length==0) return bRV;
		for (int i = 0; !bRV&&i< paymentProfiles.length;i++) {
			bRV = paymentProfiles[i].isEnableCarPooling();
		}
		return bRV;
	}

	/**
	 * False with no profiles; otherwise true once any profile enables transit.
	 */
	@JsonIgnore
	public boolean isEnableTransit() {
		boolean bRV = false;
		if (paymentProfiles==null||paymentProfiles.length==0) return bRV;
		for (int i = 0; !bRV&&i< paymentProfiles.length;i++) {
			bRV = paymentProfiles[i].isEnableTransit();
		}
		return bRV;
	}

	public void setFCMSenderId(String _fcmSenderId) {
		fcmSenderId = _fcmSenderId;
	}
	public String getFCMSenderId() {
		return fcmSenderId;
	}

	/**
	 * Returns the first profile whose idCompany is 0 or below. For example, profiles with
	 * idCompany 12 then 0 return the second one. A null or empty array gives null.
	 */
	public PaymentProfile findFirstPersonalProfile() {
		PaymentProfile pp = null;
		if (paymentProfiles != null && paymentProfiles.length > 0) {
			for (int i = 0; pp==null&&i < paymentProfiles.length; i++) {
				pp = paymentProfiles[i];
				if (pp.getIdCompany()>0) {
					pp = null;
				}
			}
		}
		return pp;
	}

	
}
