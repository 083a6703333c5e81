/*
 * Describes a saved card: identifiers, brand, alias, hint, cardholder name, type and a validation
 * URL, plus an array of incomplete payment profiles tied to it. Display helpers turn the alias, or
 * the brand and hint, into a label and map the brand string to drawable resources. The
 * incomplete-profile array is never edited in place; removal builds a new shorter array, and the
 * methods that test, shrink or search it are synchronized on the card.
 */
package com.caldalio.umabase.model.user;

import com.caldalio.umabase.R;
import com.caldalio.umabase.util.StringUtils;

import java.lang.reflect.Array;

/**
 * A value object that represents a credit card.
 */
public class CreditCard {

    private String cardId;

    private String brand;
    private String alias;
    private String hint;

    private String customerId;

    /**
     * Brand names are compared with exact, case-sensitive equals, so any other spelling falls back
     * to the generic card icon.
     */
    private static final String BRAND_VISA = "Visa";
    private static final String BRAND_MASTERCARD = "MasterCard";
    private static final String BRAND_AMEX = "American Express";

    private long id;

    private String type;

    private PaymentProfile[] incompleteProfiles;
    private String validationURL;
    private String cardholderName;

    public CreditCard() {
    }

    public CreditCard(final String cardId, final String brand, final String alias, final String hint) {
        this.cardId = cardId;
        this.brand = brand;
        this.alias = alias;
        this.hint = hint;
    }

    /**
     * Sets the card identifier.
     *
     * @param cardId the card ID
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Sets the card brand.
     *
     * @param brand the brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Sets the alias.
     *
     * @param alias the alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sets the hint.
     *
     * @param hint the hint
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * @return the card identifier
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * @return the card alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return the brand, or null if not available
     */
    public String getBrand() {
        return brand;
    }

    /**
     * @return the card hint, or null if not available
     */
    public String getHint() {
        return hint;
    }

    /**
     * Sets the card customer identifier.
     *
     * @param customerId the card customer ID
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * @return the card customer identifier
     */
    public String getCustomerId() {
        return customerId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getValidationURL() {
        return validationURL;
    }

    public void setValidationURL(String validationURL) {
        this.validationURL = validationURL;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    @Override
    public String toString() {
        return "CreditCard{" +
                "cardId='" + cardId + '\'' +
                ", brand='" + brand + '\'' +
                ", alias='" + alias + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    /**
     * Builds a display name of this credit card.
     *
     * @return the display name
     */
    public String getDisplayName() {
        // The alias wins when StringUtils.isNoEmpty accepts it; otherwise brand and hint are
        // joined, so brand Visa with hint 1234 gives "Visa - 1234", and a null part prints as the
        // text null.
        if (StringUtils.isNoEmpty(alias))
            return alias;
        return brand + " - " + hint;
    }

    public int getDefaultIconId() {
        if (BRAND_VISA.equals(brand))
            return R.drawable.ic_visa2;
        if (BRAND_MASTERCARD.equals(brand))
            return R.drawable.ic_mastercard2;
        if (BRAND_AMEX.equals(brand))
            return R.drawable.ic_amex2;
        return R.drawable.ic_card2;
    }

    /**
     * Uses the same brand checks as getDefaultIconId, and an unmatched brand yields the same
     * generic icon in both methods.
     */
    public int getColorIconId() {
        if (BRAND_VISA.equals(brand))
            return R.drawable.ic_visa_color;
        if (BRAND_MASTERCARD.equals(brand))
            return R.drawable.ic_mastercard_color;
        if (BRAND_AMEX.equals(brand))
            return R.drawable.ic_amex_color;
        return R.drawable.ic_card2;
    }

    public void setIncompleteProfiles(PaymentProfile[] incompleteProfiles) {
        this.incompleteProfiles = incompleteProfiles;
    }

    public PaymentProfile[] getIncompleteProfiles() {
        return incompleteProfiles;
    }

    public synchronized boolean hasIncompleteProfiles() {
        return (incompleteProfiles != null && incompleteProfiles.length > 0);
    }

    /**
     * Finds the first profile whose id equals the argument and swaps in a copy without it; an
     * unknown id or a null or empty array leaves things unchanged. Every entry is dereferenced, so
     * the array must hold no nulls, and a caller still holding the array from
     * getIncompleteProfiles keeps the old contents.
     */
    public synchronized void removeIncompleteProfile(long id) {
        if (incompleteProfiles != null && incompleteProfiles.length > 0) {
            int elemPos = -1;
            for (int i = 0; elemPos < 0 && i < incompleteProfiles.length; i++) {
                if (incompleteProfiles[i].getId() == id) {
                    elemPos = i;
                }
            }
            if (elemPos >= 0) {
                incompleteProfiles = removeFromArray(incompleteProfiles, elemPos);
            }
        }
    }

    /**
     * Precondition: array is non-empty, since array[0] gives the element class, and idxRemove lies
     * inside it, which removeIncompleteProfile guarantees. For length 4 and idxRemove 1, elements
     * 0, 2 and 3 land at positions 0, 1 and 2; a length of 1 yields an empty array.
     */
    private static <T> T[] removeFromArray(T[] array, int idxRemove) {

        // The new array takes the runtime class of the first element rather than the declared type
        // T.
        T[] ret = (T[]) Array.newInstance(array[0].getClass(), array.length - 1);

        if (array.length <= 1) {
            // do nothing, return empty array
        } else {
            int i = 0;
            int j = 0;
            while (i < idxRemove) {
                ret[j] = array[i];
                i++;
                j++;
            }
            // skip removed at idxRemove
            i = idxRemove + 1;
            while (i < array.length) {
                ret[j] = array[i];
                i++;
                j++;
            }
        }

        return ret;
    }

    /**
     * Returns the first profile for which isBusinessProfile is false, or null when every profile
     * is a business one or the array is null or empty.
     */
    public synchronized PaymentProfile getFirstPersonalIncompleteProfile() {
        PaymentProfile ret = null;
        if (incompleteProfiles != null && incompleteProfiles.length > 0) {
            for (int i = 0; ret == null && i < incompleteProfiles.length; i++) {
                ret = incompleteProfiles[i];
                if (ret.isBusinessProfile()) {
                    ret = null;
                }
            }
        }
        return ret;
    }

}
