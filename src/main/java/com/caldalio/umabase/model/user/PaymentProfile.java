/*
 * Models a user's payment profile: identifiers, a completion status, an optional company link,
 * payment methods, a debt record and an array of travel programs. Most of the logic scans
 * travelPrograms in array order and tests each entry with one TravelProgram type check. Each scan
 * then stops at the first match, answers whether any entry matches, or collects every match into a
 * new list. The isEnable flags for cab booking, parking and car pooling wrap the first-match
 * searches. Jackson annotations keep the checks marked @JsonIgnore out of the output and publish
 * the raw array under the travelPrograms key.
 */
package com.caldalio.umabase.model.user;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentProfile {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_CAB_BOOKING_COMPATIBLE = 1;
    public static final int FILTER_PARKING_BOOKING_COMPATIBLE = 2;
    public static final int FILTER_CAR_POOLING_COMPATIBLE = 3;

    /**
     * Only these two status values are interpreted; any other value makes both isComplete and
     * needsWebAuthorization false.
     */
    private static final int STATUS_INCOMPLETE = 0;
    private static final int STATUS_COMPLETE = 1;

    protected long id;
    protected String name;
    protected String subtitle;
    protected String iconURL;
    protected int status;
    protected long idCard;
    protected long idCompany;
    protected int paymentMethodId;

    /**
     * isEditable reports only whether this is null, so an empty array still counts as editable.
     */
    protected ProfilePaymentMethod[] profilePaymentMethods;
    /**
     * May be null or empty, which every search here treats as no match. Only
     * getSupportedTravelPrograms skips null entries; the other scans call a method on each
     * element, so entries must be non-null for them.
     */
    protected TravelProgram[] travelPrograms;

    protected String authorizationValidationURL;
    protected PaymentDebt paymentDebt;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @JsonIgnore
    public boolean isEditable() {
        return profilePaymentMethods != null;
    }

    public long getIdCard() {
        return idCard;
    }

    public void setIdCard(long idCard) {
        this.idCard = idCard;
    }

    @JsonIgnore
    public boolean isComplete() {
        return status == STATUS_COMPLETE;
    }

    public boolean needsWebAuthorization() {
        // Needs both conditions: a status of 0 and an authorization URL that passes
        // StringUtils.isNoEmpty. A complete profile, or an incomplete one without a URL, returns
        // false.
        return status == STATUS_INCOMPLETE && StringUtils.isNoEmpty(authorizationValidationURL);
    }

    @JsonIgnore
    public boolean isBusinessProfile() {
        // Any positive company id marks a business profile; 0, the default for an unset long, does
        // not, and neither does a negative id.
        return idCompany > 0;
    }

    public void setProfilePaymentMethods(ProfilePaymentMethod[] profilePaymentMethods) {
        this.profilePaymentMethods = profilePaymentMethods;
    }

    public ProfilePaymentMethod[] getProfilePaymentMethods() {
        return profilePaymentMethods;
    }

    public void setIdCompany(long idCompany) {
        this.idCompany = idCompany;
    }

    public long getIdCompany() {
        return idCompany;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    @JsonIgnore
    public boolean isEnableCabBooking() {
        // Each isEnable flag is true when its first-match search finds a program: transfer for cab
        // booking, parking booking for parking, mobility for car pooling.
        return findFirstTransferTravelProgram() != null;
    }

    @JsonIgnore
    public boolean isEnableParkingBooking() {
        return findFirstParkingTravelProgram() != null;
    }

    @JsonIgnore
    public boolean isEnableCarPooling() {
        return findFirstMobilityTravelProgram() != null;
    }

    /**
     * Jackson writes this getter under the key travelPrograms, the same name as setTravelPrograms,
     * so the full unfiltered array is what gets serialized, while getSupportedTravelPrograms is
     * ignored.
     */
    @JsonGetter("travelPrograms")
    public TravelProgram[] getAllTravelPrograms() {
        return travelPrograms;
    }

    @JsonIgnore
    public TravelProgram[] getSupportedTravelPrograms() {
        // Returns null when the array is null or empty, but an empty array when entries exist and
        // none is supported. For [A supported, null, B unsupported] the result is [A], in the
        // original order.
        TravelProgram[] result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            // The local list shadows the field, which is why the loop reaches the field through
            // this.
            List<TravelProgram> travelPrograms = new ArrayList(this.travelPrograms.length);
            for (int i = 0; i < this.travelPrograms.length; i++) {
                TravelProgram travelProgram = this.travelPrograms[i];
                if (travelProgram != null && travelProgram.isSupportedType()) {
                    travelPrograms.add(travelProgram);
                }
            }
            result = travelPrograms.toArray(new TravelProgram[travelPrograms.size()]);
        }
        return result;
    }

    public void setTravelPrograms(TravelProgram[] travelPrograms) {
        this.travelPrograms = travelPrograms;
    }

    @Override
    public String toString() {
        // Lists only the id, name, subtitle, card id, payment method id and travel programs; the
        // status, company, methods, URL and debt are left out.
        return "PaymentProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", idCard=" + idCard +
                ", paymentMethodId=" + paymentMethodId +
                ", travelPrograms=" + Arrays.toString(travelPrograms) +
                '}';
    }

    /**
     * The result == null test in the loop condition stops the scan at the first transfer program,
     * so earlier entries win; the result is null if none matches. The other findFirst methods
     * follow the same pattern, each with its own type check.
     */
    public TravelProgram findFirstTransferTravelProgram() {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isTransferType()) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public TravelProgram findFirstParkingTravelProgram() {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isParkingBookingType()) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public TravelProgram findFirstTransitTravelProgram() {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isTransitType()) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public TravelProgram findFirstMobilityTravelProgram() {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isMobilityType()) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public TravelProgram findFirstOnStreetParkingTravelProgram() {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isOnStreetParkingExternalType()) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public void setAuthorizationValidationURL(String authorizationValidationURL) {
        this.authorizationValidationURL = authorizationValidationURL;
    }

    public String getAuthorizationValidationURL() {
        return authorizationValidationURL;
    }

    /**
     * Matches on id, and the first entry wins if ids repeat; the result is null when none matches
     * or the array is null or empty.
     */
    public TravelProgram getTravelProgram(long idTravelProgram) {
        TravelProgram result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; result == null && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.getId() == idTravelProgram) {
                    result = travelProgram;
                }
            }
        }
        return result;
    }

    public void setPaymentDebt(PaymentDebt paymentDebt) {
        this.paymentDebt = paymentDebt;
    }

    public PaymentDebt getPaymentDebt() {
        return paymentDebt;
    }

    /**
     * The !result condition ends the scan at the first route-tracking program, so this is an
     * any-match test; it returns false for a null or empty array.
     */
    public boolean isEnableDriverTracking() {
        boolean result = false;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; !result && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                result = travelProgram.isRouteTrackingType();
            }
        }
        return result;
    }

    /**
     * Gives the same answer as findFirstTransitTravelProgram() != null.
     */
    public boolean isEnableTransit() {
        boolean result = false;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; !result && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                result = travelProgram.isTransitType();
            }
        }
        return result;
    }

    /**
     * The same any-match loop, testing isPlannerCompatible on each program.
     */
    public boolean hasAnyPlannerCompatibleTP() {
        boolean result = false;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; !result && i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                result = travelProgram.isPlannerCompatible();
            }
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when no transit program exists, so callers must check
     * for null. The list is created on the first match; 3 is only an initial capacity, not a
     * limit.
     */
    public ArrayList<TravelProgram> getTransitTravelPrograms() {
        ArrayList<TravelProgram> result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isTransitType()) {
                    if (result == null) {
                        result = new ArrayList(3);
                    }
                    result.add(travelProgram);
                }
            }
        }
        return result;
    }

    /**
     * The same lazy pattern for mobility programs, with an initial capacity of 4; the result is
     * null when none match.
     */
    public ArrayList<TravelProgram> getMobilityTravelPrograms() {
        ArrayList<TravelProgram> result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isMobilityType()) {
                    if (result == null) {
                        result = new ArrayList(4);
                    }
                    result.add(travelProgram);
                }
            }
        }
        return result;
    }

    /**
     * The same lazy pattern for parking booking programs; the result is null when none match.
     */
    public ArrayList<TravelProgram> getParkingBookingTravelPrograms() {
        ArrayList<TravelProgram> result = null;
        if (travelPrograms != null && travelPrograms.length > 0) {
            for (int i = 0; i < travelPrograms.length; i++) {
                TravelProgram travelProgram = travelPrograms[i];
                if (travelProgram.isParkingBookingType()) {
                    if (result == null) {
                        result = new ArrayList(3);
                    }
                    result.add(travelProgram);
                }
            }
        }
        return result;
    }
}
