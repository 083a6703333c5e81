/*
 * Describes one bookable product as a Serializable bean: identity, display text, availability,
 * price strings, ETA, an optional notification, and an external booking link with a URL type. It
 * can also hold POI infos, a user profile requirement and a feature configuration. Java
 * serialization writes every field, so each type referenced here must itself be serializable for
 * that to succeed. Fields are plain and non-volatile, set one by one through setters after the
 * no-argument constructor.
 */
package com.caldalio.umabase.model.booking;

import com.caldalio.umabase.model.user.UserProfileRequirement;

import java.io.Serializable;
import java.util.Arrays;

public class ProductType implements Serializable{
	/**
	 * Values for externalBookingUrlType. The field defaults to 0, so a product whose type is never
	 * set reads as URL_TYPE_EXT_WEB.
	 */
	public static final int URL_TYPE_EXT_WEB=0;
	public static final int URL_TYPE_INT_WEB=1;
	public static final int URL_TYPE_NEW_PARKING_BOOKING_WEB=11;

	private long id;
	private String name;
	private String iconUrl;
	/**
	 * Defaults to false until setAvailable is called.
	 */
	private boolean available;
	/**
	 * Prices are held as text, so no numeric check or arithmetic happens in this class.
	 */
	private String price;
	private String alternativeDisplayPrice;
	private String eta;
	private BookingNotification notification;
	private String description;
	private String timeBookingStart;
	private String externalBookingUrl;
	private String externalBookingLabelTitle;
	private String externalBookingLabelSubtitle;
	private int externalBookingUrlType;
	private String priceDescription;
	/**
	 * The only numeric amount here; it stays 0.0 unless set.
	 */
	private double amountToValidate;

	private boolean hideInPlanner;
	/**
	 * Stored by reference: setPOIInfos keeps the caller's array, so later edits to it show through
	 * getPOIInfos.
	 */
	private POIInfo[] poiInfos;

	private UserProfileRequirement userRequirement;
	/**
	 * Null unless set; ProductTypeTFeaturesConfig.hasContent tells whether a set config has any
	 * feature groups.
	 */
	private ProductTypeTFeaturesConfig tFeaturesConfig;

	public ProductType() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public BookingNotification getNotification() {
		return notification;
	}

	public void setNotification(BookingNotification notification) {
		this.notification = notification;
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTimeBookingStart(String timeBookingStart) {
		this.timeBookingStart=timeBookingStart;
	}

	public String getTimeBookingStart(){
		return timeBookingStart;
	}

	public String getExternalBookingUrl() {
		return externalBookingUrl;
	}

	public void setExternalBookingUrl(String extBookingUrl) {
		this.externalBookingUrl=extBookingUrl;
	}

	public String getExternalBookingLabelTitle() {
		return externalBookingLabelTitle;
	}

	public void setExternalBookingLabelTitle(String externalBookingLabelTitle) {
		this.externalBookingLabelTitle = externalBookingLabelTitle;
	}

	public String getExternalBookingLabelSubtitle() {
		return externalBookingLabelSubtitle;
	}

	public void setExternalBookingLabelSubtitle(String externalBookingLabelSubtitle) {
		this.externalBookingLabelSubtitle=externalBookingLabelSubtitle;
	}

	/**
	 * No range check is made, so any int is accepted, not only the URL_TYPE constants.
	 */
	public void setExternalBookingUrlType(int externalBookingUrlType) {
		this.externalBookingUrlType = externalBookingUrlType;
	}

	public int getExternalBookingUrlType() {
		return externalBookingUrlType;
	}

	public String getPriceDescription() {
		return priceDescription;
	}

	public void setPriceDescription(String priceDescription) {
		this.priceDescription = priceDescription;
	}

	public double getAmountToValidate() {
		return amountToValidate;
	}

	public void setAmountToValidate(double amountToValidate) {
		this.amountToValidate = amountToValidate;
	}

	public void setHideInPlanner(boolean hideInPlanner) {
		this.hideInPlanner = hideInPlanner;
	}

	public boolean isHideInPlanner() {
		return hideInPlanner;
	}

	public POIInfo[] getPOIInfos() {
		return poiInfos;
	}

	public void setPOIInfos(POIInfo[] infos) {
		this.poiInfos = infos;
	}

	public void setAlternativeDisplayPrice(String alternativeDisplayPrice){
		this.alternativeDisplayPrice=alternativeDisplayPrice;
	}

	public String getAlternativeDisplayPrice(){
		return alternativeDisplayPrice;
	}

	public UserProfileRequirement getUserRequirement() {
		return userRequirement;
	}

	public void setUserRequirement(UserProfileRequirement userRequirement) {
		this.userRequirement = userRequirement;
	}

	public ProductTypeTFeaturesConfig getTFeaturesConfig() {
		return tFeaturesConfig;
	}

	public void setTFeaturesConfig(ProductTypeTFeaturesConfig tFeaturesConfig) {
		this.tFeaturesConfig = tFeaturesConfig;
	}

	/**
	 * Arrays are printed through Arrays.toString, so a null poiInfos shows as "null" and each
	 * element uses its own toString.
	 */
	@Override
	public String toString() {
		return "ProductType{" +
				"id=" + id +
				", name='" + name + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", available=" + available +
				", price='" + price + '\'' +
				", alternativeDisplayPrice='" + alternativeDisplayPrice + '\'' +
				", eta='" + eta + '\'' +
				", notification=" + notification +
				", description='" + description + '\'' +
				", timeBookingStart='" + timeBookingStart + '\'' +
				", externalBookingUrl='" + externalBookingUrl + '\'' +
				", externalBookingLabelTitle='" + externalBookingLabelTitle + '\'' +
				", externalBookingLabelSubtitle='" + externalBookingLabelSubtitle + '\'' +
				", externalBookingUrlType=" + externalBookingUrlType +
				", priceDescription='" + priceDescription + '\'' +
				", amountToValidate=" + amountToValidate +
				", hideInPlanner=" + hideInPlanner +
				", poiInfos=" + Arrays.toString(poiInfos) +
				", userRequirement=" + userRequirement +
				", tFeaturesConfig=" + tFeaturesConfig +
				'}';
	}
}
