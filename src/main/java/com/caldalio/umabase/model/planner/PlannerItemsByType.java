/*
 * Holds the planner results of one request, grouped by kind: lists of transfer, parking,
 * mobility-vehicle and mobility sections, one transit section, the transfer booking and the
 * request ID. merge folds a second result into it group by group. A null or empty group here
 * adopts the other's list object. Otherwise, sections are matched by title and either merged in
 * place or appended. All fields but mobilitySections are volatile, but merge itself takes no lock.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.MobilityPlannerSection;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.util.ComparationUtils;

import java.util.ArrayList;

/**
 * Planner sections split into groups by type (transfer, parking, transit, mobility).
 *
 */

public class PlannerItemsByType {

    /**
     * Set by the caller; merge never changes it, so after merging it still names this instance's
     * request.
     */
    private volatile int requestId;
    private volatile ArrayList<TransferPlannerSection> transferSections;
    private volatile ArrayList<MobilityVehiclesPlannerSection> mobilityVehicleSections;
    private volatile ArrayList<ParkingPlannerSection> parkingSections;
    /**
     * Taken from the other result by merge only while still null.
     */
    private volatile Booking transferBooking;
    private volatile TransitPlannerSection transitSection;
    /**
     * Not volatile, unlike the other fields.
     */
    private ArrayList<MobilityPlannerSection> mobilitySections;

    public ArrayList<TransferPlannerSection> getTransferSections() {
        return transferSections;
    }

    public void setTransferSections(ArrayList<TransferPlannerSection> transferSections) {
        this.transferSections = transferSections;
    }

    public void setMobilityVehicleSections(ArrayList<MobilityVehiclesPlannerSection> vehicleSections) {
        this.mobilityVehicleSections = vehicleSections;
    }

    public ArrayList<MobilityVehiclesPlannerSection> getMobilityVehicleSections() {
        return mobilityVehicleSections;
    }

    public ArrayList<ParkingPlannerSection> getParkingSections() {
        return parkingSections;
    }

    public void setParkingSections(ArrayList<ParkingPlannerSection> parkingSections) {
        this.parkingSections = parkingSections;
    }

    public void setTransferBooking(Booking transferBooking) {
        this.transferBooking = transferBooking;
    }

    public Booking getTransferBooking() {
        return transferBooking;
    }

    public void setTransitSection(TransitPlannerSection transitSection) {
        this.transitSection = transitSection;
    }

    public TransitPlannerSection getTransitSection() {
        return transitSection;
    }

    public void setMobilitySections(ArrayList<MobilityPlannerSection> sections) {
        this.mobilitySections = sections;
    }

    public ArrayList<MobilityPlannerSection> getMobilitySections() {
        return mobilitySections;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "PlannerItemsByType{" +
                "transferSections=" + transferSections +
                ", mobilityVehicleSections=" + mobilityVehicleSections +
                ", parkingSections=" + parkingSections +
                ", transferBooking=" + transferBooking +
                ", transitSection=" + transitSection +
                ", requestId=" + requestId +
                ", mobilitySections=" + mobilitySections +
                '}';
    }

    /**
     * The groups are independent of each other, so the order of the steps does not change the
     * result. A null argument leaves this object unchanged. The other object's lists and sections
     * can become part of this one, so later changes to them show here too.
     */
    public void merge(PlannerItemsByType other) {
        if (other != null) {
            if (transferBooking == null) {
                transferBooking = other.transferBooking;
            }
            _mergeTransferSections(other.getTransferSections());
            _mergeParkingSections(other.getParkingSections());
            _mergeTransitSection(other.getTransitSection());
            _mergeMobilityVehicleSections(other.getMobilityVehicleSections());
            _mergeMobilitySections(other.getMobilitySections());
        }
    }

    /**
     * Example: this holds [A, B] and the other holds [B', C], matched by title. B' is merged into
     * B and C is appended, giving [A, B+B', C]. If the other holds two sections titled C with no
     * match here, the first is appended and the second then merges into it.
     */
    private void _mergeTransferSections(ArrayList<TransferPlannerSection> otherSections) {
        if (otherSections != null && otherSections.size() > 0) {
            if (transferSections == null || transferSections.size() == 0) {
                transferSections = otherSections;
            } else {
                for (TransferPlannerSection otherSection : otherSections) {
                    TransferPlannerSection thisSection = _findMatchingTransferSection(transferSections, otherSection);
                    if (thisSection == null) {
                        transferSections.add(otherSection);
                    } else {
                        thisSection.merge(otherSection);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first section here whose title equals the other's under
     * ComparationUtils.equalStrings, or null. The loop ends as soon as match stays non-null.
     */
    private TransferPlannerSection _findMatchingTransferSection(ArrayList<TransferPlannerSection> thisSections, TransferPlannerSection otherSection) {
        TransferPlannerSection match = null;
        for (int i = 0; match == null && i < thisSections.size(); i++) {
            match = thisSections.get(i);
            if (!ComparationUtils.equalStrings(match.getTitle(), otherSection.getTitle())) {
                match = null;
            }
        }
        return match;
    }

    /**
     * Same adopt-or-match scheme as transfer sections, but a matched pair goes through
     * ParkingPlannerSection.merge, which replaces summaries rather than appending.
     */
    private void _mergeParkingSections(ArrayList<ParkingPlannerSection> otherSections) {
        if (otherSections != null && otherSections.size() > 0) {
            if (parkingSections == null || parkingSections.size() == 0) {
                parkingSections = otherSections;
            } else {
                for (ParkingPlannerSection otherSection : otherSections) {
                    ParkingPlannerSection thisSection = _findMatchingParkingSection(parkingSections, otherSection);
                    if (thisSection == null) {
                        parkingSections.add(otherSection);
                    } else {
                        thisSection.merge(otherSection);
                    }
                }
            }
        }
    }

    /**
     * Same title search as _findMatchingTransferSection, for parking sections.
     */
    private ParkingPlannerSection _findMatchingParkingSection(ArrayList<ParkingPlannerSection> thisSections, ParkingPlannerSection otherSection) {
        ParkingPlannerSection match = null;
        for (int i = 0; match == null && i < thisSections.size(); i++) {
            match = thisSections.get(i);
            if (!ComparationUtils.equalStrings(match.getTitle(), otherSection.getTitle())) {
                match = null;
            }
        }
        return match;
    }

    /**
     * There is only one transit section: it is adopted when absent here and merged into the
     * existing one otherwise. A null argument changes nothing.
     */
    private void _mergeTransitSection(TransitPlannerSection otherSection) {
        if (otherSection != null) {
            if (transitSection == null) {
                transitSection = otherSection;
            } else {
                transitSection.merge(otherSection);
            }
        }
    }

    /**
     * Matched vehicle sections append their vehicle lists through
     * MobilityVehiclesPlannerSection.merge.
     */
    private void _mergeMobilityVehicleSections(ArrayList<MobilityVehiclesPlannerSection> otherSections) {
        if (otherSections != null && otherSections.size() > 0) {
            if (mobilityVehicleSections == null || mobilityVehicleSections.size() == 0) {
                mobilityVehicleSections = otherSections;
            } else {
                for (MobilityVehiclesPlannerSection otherSection : otherSections) {
                    MobilityVehiclesPlannerSection thisSection = _findMatchingMobilityVehSection(mobilityVehicleSections, otherSection);
                    if (thisSection == null) {
                        mobilityVehicleSections.add(otherSection);
                    } else {
                        thisSection.merge(otherSection);
                    }
                }
            }
        }
    }

    /**
     * Works on the API client's MobilityPlannerSection type and calls its merge for sections with
     * equal titles; unmatched ones are appended.
     */
    private void _mergeMobilitySections(ArrayList<MobilityPlannerSection> otherSections) {
        if (otherSections != null && otherSections.size() > 0) {
            if (mobilitySections == null || mobilitySections.size() == 0) {
                mobilitySections = otherSections;
            } else {
                for (MobilityPlannerSection otherSection : otherSections) {
                    MobilityPlannerSection thisSection = _findMatchingMobilitySection(mobilitySections, otherSection);
                    if (thisSection == null) {
                        mobilitySections.add(otherSection);
                    } else {
                        thisSection.merge(otherSection);
                    }
                }
            }
        }
    }

    /**
     * Same first-match title search, for vehicle sections.
     */
    private MobilityVehiclesPlannerSection _findMatchingMobilityVehSection(ArrayList<MobilityVehiclesPlannerSection> thisSections, MobilityVehiclesPlannerSection otherSection) {
        MobilityVehiclesPlannerSection match = null;
        for (int i = 0; match == null && i < thisSections.size(); i++) {
            match = thisSections.get(i);
            if (!ComparationUtils.equalStrings(match.getTitle(), otherSection.getTitle())) {
                match = null;
            }
        }
        return match;
    }

    /**
     * Same first-match title search, for API mobility sections.
     */
    private MobilityPlannerSection _findMatchingMobilitySection(ArrayList<MobilityPlannerSection> thisSections, MobilityPlannerSection otherSection) {
        MobilityPlannerSection match = null;
        for (int i = 0; match == null && i < thisSections.size(); i++) {
            match = thisSections.get(i);
            if (!ComparationUtils.equalStrings(match.getTitle(), otherSection.getTitle())) {
                match = null;
            }
        }
        return match;
    }
}
