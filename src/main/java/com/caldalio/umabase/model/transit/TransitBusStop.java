/*
 * Bus stop model with position, ids, names and a numeric supplier type, keyed by idStop for
 * ResultsByTravelProgram. The supplier type is checked in two ways. One is against the fixed
 * PROVIDER constants. The other is against the SupplierTypeConfig held by the AppController's
 * transit manager, which decides whether the type is known and whether it runs in busup mode.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.util.ResultsByTravelProgram;

public class TransitBusStop implements ResultsByTravelProgram.ObjectWithKey {

    /**
     * isProviderEMT and isProviderBusUp compare these constants directly with supplierType,
     * without any lookup in SupplierTypeConfig.
     */
    protected static final long PROVIDER_EMT = 1;
    protected static final long PROVIDER_BUSUP = 2;

    protected long supplierType;
    protected double lat;
    protected double lon;
    protected String idStop;
    protected String stopName;
    protected String supplierName;
    private String description;
    private boolean autoSelected;

    protected long idSupplier;

    public long getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(long supplierType) {
        this.supplierType = supplierType;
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

    public String getIdStop() {
        return idStop;
    }

    public void setIdStop(String idStop) {
        this.idStop = idStop;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TransitBusStop{");
        sb.append("supplierType=").append(supplierType);
        sb.append(", lat=").append(lat);
        sb.append(", lon=").append(lon);
        sb.append(", idStop='").append(idStop).append('\'');
        sb.append(", stopName='").append(stopName).append('\'');
        sb.append(", supplierName='").append(supplierName).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", autoSelected=").append(autoSelected);
        sb.append(", idSupplier=").append(idSupplier);
        sb.append('}');
        return sb.toString();
    }

    public boolean isProviderEMT() {
        return PROVIDER_EMT == supplierType;
    }

    public boolean isProviderBusUp() {
        return PROVIDER_BUSUP == supplierType;
    }

    /**
     * True only when the transit manager has a config holding an entry for this type; a null
     * config gives false. The long is cast to int for the lookup, so values beyond int range wrap;
     * for example 4294967297 looks up type 1.
     */
    public static boolean isKnownSupplierType(long supplierType, AppController controller) {
        boolean ret = false;
        SupplierTypeConfig supplierTypeConfig = controller.getTransitManager().getSupplierTypeConfig();
        if (supplierTypeConfig != null) {
            ret = null != supplierTypeConfig.get((int) supplierType);
        }
        return ret;
    }

    /**
     * The ObjectWithKey key is the stop id, so stops with equal idStop produce equal keys.
     */
    @Override
    public String getIdKey() {
        return idStop;
    }

    public long getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(long idSupplier) {
        this.idSupplier = idSupplier;
    }

    /**
     * False when there is no config or no entry for this stop's type; otherwise it returns that
     * entry's isBusupMode flag. This check is separate from PROVIDER_BUSUP, so a type can be busup
     * mode in the config without its value being 2.
     */
    public boolean isBusupMode(AppController controller) {
        boolean ret = false;
        SupplierTypeConfig supplierTypeConfig = controller.getTransitManager().getSupplierTypeConfig();
        if (supplierTypeConfig != null) {
            SupplierType supplierType = supplierTypeConfig.get((int) this.supplierType);
            ret = supplierType != null && supplierType.isBusupMode();
        }
        return ret;
    }
}
