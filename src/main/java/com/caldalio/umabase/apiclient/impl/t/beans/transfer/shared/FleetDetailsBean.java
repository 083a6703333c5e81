/*
 * Describes one fleet: its names, contact data, fees, timeouts and dispatch settings. Jackson's
 * @JsonIgnore marks protocolDispatch, pois, taxiFeatures, paymentMethods and routes. Jackson
 * therefore neither reads nor writes these, and they stay null on beans it builds. Many numeric
 * fields are typed Number, so the concrete subclass depends on whatever fills them.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class FleetDetailsBean {

    public String pickupDescription;
    public String pickupDescriptionEnglish;
    public String phoneNumberDialed;
    public String fleetName;
    public String locality;
    public String locale;

    public String timeZone;
    /**
     * Read Number fields through intValue, longValue or doubleValue rather than casting to one
     * subclass, since this class does not fix which subclass is stored.
     */
    public Number feePerService;
    public Number feeProportional;
    public Number feeIntermediate;
    public Number timeCancelPermittedMinutes;
    public Number temptativeInvoicedDate;
    public Number ratioEcologic;
    public Number idInvoicingUnit;
    public Number idExternal;
    public Number invoicedDate;
    public Number timeAdvanceMaxMinutes;
    public String email;
    public String emailWarning;
    public String urlDispatcher;
    public String entryChannels;
    public String whiteLabels;
    public String takseeCommentsForTaxiDrivers;
    public Boolean isDispatch;

    @JsonIgnore
    public List<Number> protocolDispatch;

    /**
     * These are typed as plain Object, so they carry no structure in this class, and any use needs
     * a cast.
     */
    @JsonIgnore
    public Object pois;
    @JsonIgnore
    public Object taxiFeatures;
    @JsonIgnore
    public Object paymentMethods;
    @JsonIgnore
    public Object routes;

    public String protocolBag;
    public String protocolBagParams;
    public Integer protocolBagTimeoutSecs;

    public String protocolCommitmentBag;
    public String protocolCommitmentBagParams;
    public Integer commitmentBagTimeoutSecs;
    public Integer commitmentSearchTimeoutSecs;
    public Boolean enableCommitmentDefault;
    public Number protocolSelect;
    public String protocolCommitmentSelection;
    public String protocolCommitmentAssignation;
    public Number timeServiceAsapMinutes;
    public String actionTaxiNotFound;
    public String actionDriverReturns;
    public String actionDriverCancel;
    public Number protocolAssign;
    public Number appliedVat;
    public Boolean addVatToCustomer;
    public Number defaultTimePredispatch;
    public String advancedTimePredispatch;
    public String advancedEnableCommitment;
    public String priceModifierList;
    public Integer validatePolygonAreaIfBookingNotAsap;
    public String rankingList;
    public Number radiusKm;
    public String timeServiceStart;
    public String emergencyPhoneNumber;
    public String fleetLongName;
    public Boolean invoiceBusiness;
    public Boolean invoicePersonal;
    public Number status;
    public Boolean asap;
    public Number lat;
    public Number lon;

    /**
     * This field and id are boxed, so null here means not provided rather than false or 0.
     */
    public Boolean rejectJobOnCommitmentFailed;

    public Long id;

    @Override
    public String toString() {
        // Prints only id, fleetLongName and fleetName, so the output stays short despite the many
        // fields.
        return "FleetDetailsBean [" +
            "id=" + id + ", fleetLongName=" +fleetLongName + ", fleetName=" + fleetName +
            "]";
    }

}
