/*
 * Describes one payment option for display and choice: its PaymentMethods code, a name, an icon id
 * from PaymentMethods.getIcon2, whether payment happens in the cab, and whether the user may
 * delete it. Each constructor fills these from a different source: a bare code, a code with a
 * name, an Authorization whose alias becomes the name, or a CreditCard. The CreditCard constructor
 * is the only one that makes the entry deletable.
 */
package com.caldalio.umabase.model.util;

import com.caldalio.umabase.model.booking.PaymentMethods;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.CreditCard;

public class PaymentMethodDescriptor {


    private int paymentMethodCode;
    private String name;
    private int icon;
    /**
     * Defaults to true; only the Authorization and CreditCard constructors set it from other
     * logic.
     */
    private boolean payInCab = true;
    private boolean canBeDeleted;
    private Authorization authorization;
    /**
     * Package-private, unlike the other fields, and set only by the CreditCard constructor.
     */
    CreditCard creditCard;

    /**
     * Leaves name null and icon 0; the two-argument constructor chains here and then fills both.
     */
    public PaymentMethodDescriptor(int pmCode){
        this.paymentMethodCode = pmCode;
        this.canBeDeleted = false;
    }
    public PaymentMethodDescriptor(int pmCode, String name){
        this(pmCode);
        this.name = name;
        this.icon = PaymentMethods.getIcon2(pmCode, false);
        this.canBeDeleted = false;
    }
    /**
     * Does not chain to another constructor, so every field is set here; auth must be non-null
     * because its alias is read.
     */
    public PaymentMethodDescriptor(Authorization auth, int pmCode){
        this.payInCab = PaymentMethods.isPayInTaxiMethod(pmCode);
        this.paymentMethodCode = pmCode;
        this.authorization = auth;
        this.name = auth.getAlias();
        this.icon = PaymentMethods.getIcon2(pmCode, false);
        this.canBeDeleted = false;
    }
    /**
     * A card entry is always deletable and never paid in the cab, and it passes true to getIcon2
     * where the other constructors pass false.
     */
    public PaymentMethodDescriptor(CreditCard cc){
        this.creditCard = cc;
        this.name = cc.getDisplayName();
        // PM_ACCOUNT is the credit card payment method code
        this.paymentMethodCode = PaymentMethods.PM_ACCOUNT;
        this.icon = PaymentMethods.getIcon2(PaymentMethods.PM_ACCOUNT, true);
        this.canBeDeleted = true;
        this.payInCab = false;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public int getPaymentMethodCode() {
        return paymentMethodCode;
    }

    /**
     * Changing the code here does not recompute icon or payInCab.
     */
    public void setPaymentMethodCode(int paymentMethodCode) {
        this.paymentMethodCode = paymentMethodCode;
    }

    public boolean isPayInCab() {
        return payInCab;
    }

    public void setPayInCab(boolean payInCab) {
        this.payInCab = payInCab;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean canBeDeleted() {
        return canBeDeleted;
    }

    public CreditCard getCreditCard() {
        return creditCard;

    }

}
