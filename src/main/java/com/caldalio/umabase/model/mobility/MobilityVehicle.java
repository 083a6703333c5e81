/*
 * Holds one shared-mobility vehicle or station: its provider, identity, position, display strings,
 * fuel state, availability counts, and arrays of actions and notifications. Most members are plain
 * getters and setters over these fields. The rest are read-only helpers. They match the provider
 * string against the constants, check whether a position is set, and scan the actions array for
 * the first action of a given type. The class implements ResultsByTravelProgram.ObjectWithKey with
 * idInternal as its key, and an instance whose idInternal is null counts as a dummy.
 */
package com.caldalio.umabase.model.mobility;

import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.util.ResultsByTravelProgram;

import java.util.Arrays;

public class MobilityVehicle implements ResultsByTravelProgram.ObjectWithKey{

    /**
     * Provider names are matched with case-sensitive String.equals, so a value must equal one of
     * these constants exactly to be classified.
     */
    public static final String PROVIDER_MUVING = "Muving";
    public static final String PROVIDER_BICIMAD = "BiciMad";
    public static final String PROVIDER_MUVINGCORE = "Muving Core";
    public static final String PROVIDER_BICIMAD_GO = "BiciMadGO";
    public static final String PROVIDER_ECOOLTRA = "eCooltra";

    public static final float BATT_RANGE_MID = 30f;
    public static final float BATT_RANGE_FULL = 70f;

    // identification fields
    private String provider;
    private String manufacturer;
    private String model;
    private String sign;
    private String idInternal;
    private String vehicleImageURL;
    private String providerImageURL;

    // location
    private String addressString;
    private String plannerIconURL;
        // distance
    private String displayWalkingTime;
    private String displayWalkingDistance;


    // price
    private String description;
    private String damageDescription;
    private String displayPrice;

    /**
     * Both default to 0, and hasCoords reads the pair 0/0 as "no position set".
     */
    private double lat;
    private double lon;

    // vehicle fields
    private float fuelStatePercentage;
    private int helmets;

    // start actions
    private MobilityServiceAction [] actions;
    // end actions

    // start notifications
    private MobilityServiceNotification [] notifications;
    // end notifications

    private long timeInitBooking;

    private int walkingTimeInSeconds;

    private float distanceMeters;

    private String displayAvailableKms;

    /**
     * These three are public as well as reachable through their getters and setters, so callers
     * may change them directly.
     */
    public int availableVehicles;
    public int availableBases;
    public String availabilityStatusColor;

    /**
     * Every field starts at its Java default (null references, numeric zero), so a freshly built
     * instance is a dummy and reports no coordinates until the setters are called.
     */
    public MobilityVehicle() {
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIdInternal() {
        return idInternal;
    }

    public void setIdInternal(String idInternal) {
        this.idInternal = idInternal;
    }

    public String getVehicleImageURL() {
        return vehicleImageURL;
    }

    public void setVehicleImageURL(String vehicleImageURL) {
        this.vehicleImageURL = vehicleImageURL;
    }

    public String getProviderImageURL() {
        return providerImageURL;
    }

    public void setProviderImageURL(String providerImageURL) {
        this.providerImageURL = providerImageURL;
    }

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public String getPlannerIconURL() {
        return plannerIconURL;
    }

    public void setPlannerIconURL(String plannerIconURL) {
        this.plannerIconURL = plannerIconURL;
    }

    public String getDisplayWalkingTime() {
        return displayWalkingTime;
    }

    public void setDisplayWalkingTime(String displayWalkingTime) {
        this.displayWalkingTime = displayWalkingTime;
    }

    public String getDisplayWalkingDistance() {
        return displayWalkingDistance;
    }

    public void setDisplayWalkingDistance(String displayWalkingDistance) {
        this.displayWalkingDistance = displayWalkingDistance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDamageDescription() {
        return damageDescription;
    }

    public void setDamageDescription(String damageDescription) {
        this.damageDescription = damageDescription;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getFuelStatePercentage() {
        return fuelStatePercentage;
    }

    public void setFuelStatePercentage(float fuelStatePercentage) {
        this.fuelStatePercentage = fuelStatePercentage;
    }

    public int getHelmets() {
        return helmets;
    }

    public void setHelmets(int helmets) {
        this.helmets = helmets;
    }

    public long getTimeInitBooking() {
        return timeInitBooking;
    }

    public void setTimeInitBooking(long timeInitBooking) {
        this.timeInitBooking = timeInitBooking;
    }

    public int getWalkingTimeInSeconds() {
        return walkingTimeInSeconds;
    }

    public void setWalkingTimeInSeconds(int walkingTimeInSeconds) {
        this.walkingTimeInSeconds = walkingTimeInSeconds;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(float distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * vehicle's notifications too.
     */
    public MobilityServiceNotification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(MobilityServiceNotification[] notifications) {
        this.notifications = notifications;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    /**
     * The three action lookups below read this array on every call and call a method on each
     * element they visit, so the array must not hold null elements.
     */
    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    public String getDisplayAvailableKms() {
        return displayAvailableKms;
    }

    public void setDisplayAvailableKms(String displayAvailableKms) {
        this.displayAvailableKms = displayAvailableKms;
    }

    public int getAvailableVehicles() {
        return availableVehicles;
    }

    public void setAvailableVehicles(int availableVehicles) {
        this.availableVehicles = availableVehicles;
    }

    public int getAvailableBases() {
        return availableBases;
    }

    public void setAvailableBases(int availableBases) {
        this.availableBases = availableBases;
    }

    public String getAvailabilityStatusColor() {
        return availabilityStatusColor;
    }

    public void setAvailabilityStatusColor(String availabilityStatusColor) {
        this.availabilityStatusColor = availabilityStatusColor;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each action and notification through its own toString, and prints
        // "null" for an unset array.
        return "MobilityVehicle{" +
                "provider='" + provider + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", sign='" + sign + '\'' +
                ", idInternal='" + idInternal + '\'' +
                ", vehicleImageURL='" + vehicleImageURL + '\'' +
                ", providerImageURL='" + providerImageURL + '\'' +
                ", addressString='" + addressString + '\'' +
                ", plannerIconURL='" + plannerIconURL + '\'' +
                ", displayWalkingTime='" + displayWalkingTime + '\'' +
                ", displayWalkingDistance='" + displayWalkingDistance + '\'' +
                ", description='" + description + '\'' +
                ", damageDescription='" + damageDescription + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", fuelStatePercentage=" + fuelStatePercentage +
                ", helmets=" + helmets +
                ", timeInitBooking=" + timeInitBooking +
                ", walkingTimeInSeconds=" + walkingTimeInSeconds +
                ", distanceMeters=" + distanceMeters +
                ", displayAvailableKms=" + displayAvailableKms +
                ", notifications=" + Arrays.toString(notifications) +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }

    /**
     * Instance shortcuts that apply the static provider checks to this vehicle's current provider
     * field.
     */
    public boolean isProviderMuving(){
        return isProviderMuving(getProvider());
    }

    public boolean isProviderBiciMad(){
        return isProviderBiciMad(getProvider());
    }

    public boolean isProviderECooltra(){
        return isProviderECooltra(getProvider());
    }

    /**
     * True unless both values are exactly 0, so lat 40.4 with lon 0 still counts as having
     * coordinates.
     */
    public boolean hasCoords(){
        return (lat != 0 || lon != 0);
    }

    /**
     * Returns the template URL of the first deeplink action, or null when actions is null, empty
     * or holds no deeplink.
     */
    public String getPricesInfoURL(){
        String pricesInfoURL = null;

        if (actions != null && actions.length > 0){
            // The loop stops as soon as a non-null URL is found, so a deeplink whose template URL
            // is null does not end the scan and a later deeplink can still supply the result.
            for (int i = 0; pricesInfoURL == null && i < actions.length; i++){
                if (actions[i].isTypeDeeplink()){
                    pricesInfoURL = actions[i].getTemplateUrl();
                }
            }
        }

        return pricesInfoURL;
    }

    /**
     * Returns the first action in array order that is either a plain booking or a QR-scanning
     * booking, or null if none; for actions [refresh, bookQR, book] the result is the bookQR
     * action.
     */
    public MobilityServiceAction getBookingAction(){
        MobilityServiceAction mobilityServiceAction = null;

        if (actions != null && actions.length > 0){
            for (int i = 0; mobilityServiceAction == null && i < actions.length; i++){
                if (   actions[i].isTypeMobilityBookVehicle()
                        || actions[i].isTypeMobilityBookVehicleScanningQR()
                        ){
                    mobilityServiceAction = actions[i];
                }
            }
        }

        return mobilityServiceAction;
    }

    /**
     * Returns the first action of the refresh-vehicle-detail type, with the same null result for a
     * null, empty or non-matching array.
     */
    public MobilityServiceAction getRefreshDetailAction(){
        MobilityServiceAction mobilityServiceAction = null;

        if (actions != null && actions.length > 0){
            for (int i = 0; mobilityServiceAction == null && i < actions.length; i++){
                if (actions[i].isTypeMobilityRefreshVehicleDetail()){
                    mobilityServiceAction = actions[i];
                }
            }
        }

        return mobilityServiceAction;
    }

    /**
     * Null-safe because equals is called on the constant, and true for both the plain and the core
     * provider name.
     */
    public static boolean isProviderMuving(String provider){
        return (PROVIDER_MUVING.equals(provider) || PROVIDER_MUVINGCORE.equals(provider));
    }

    /**
     * Only the exact "BiciMad" value matches; PROVIDER_BICIMAD_GO ("BiciMadGO") returns false
     * here.
     */
    public static boolean isProviderBiciMad(String provider){
        return (PROVIDER_BICIMAD.equals(provider));
    }

    public static boolean isProviderECooltra(String provider){
        return PROVIDER_ECOOLTRA.equals(provider);
    }

    /**
     * A vehicle with no idInternal is a dummy, and getIdKey then also returns null.
     */
    public boolean isDummy(){
        return idInternal == null;
    }

    /**
     * Supplies idInternal as the key that ResultsByTravelProgram.ObjectWithKey requires.
     */
    @Override
    public String getIdKey() {
        return idInternal;
    }

}
