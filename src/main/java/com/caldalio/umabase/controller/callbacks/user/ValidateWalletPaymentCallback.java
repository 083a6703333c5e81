/*
 * Reports a wallet payment validation through one method that passes a nested result holder and a
 * message. The holder is a plain mutable bean in which every field has a getter and a setter and
 * nothing is computed or checked, so whoever fills it must keep related fields consistent.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface ValidateWalletPaymentCallback {
    /**
     * The result and the message arrive together in a single call, unlike the split success and
     * error methods of the other callbacks here.
     */
    void onValidateWalletPaymenyResult(WalletPaymentValidationResult result, String mess);

    /**
     * A class declared inside an interface is implicitly public and static, so it can be created
     * without any callback instance.
     */
    class WalletPaymentValidationResult {
        private boolean validated;
        /**
         * The setter stores the array reference it is given and the getter returns that same
         * reference, so a caller's later edits to the array show through this object.
         */
        private double[] amountOptions;
        private String paymentDescription;
        private double balanceAmount;
        /**
         * The balance exists as a double and as int cents, and the setters update them separately,
         * so setting one leaves the other unchanged.
         */
        private int balanceAmountCents;
        private String currency;
        private String formattedBalance;
        private int amountToChargeCents;
        private String formattedAmountToCharge;
        private String statusText;
        /**
         * Only this field is volatile, so a write from one thread is visible to reads on another;
         * the other fields carry no such guarantee.
         */
        private volatile long selectedIdCard;

        public boolean isValidated() {
            return validated;
        }

        public void setValidated(boolean validated) {
            this.validated = validated;
        }

        public int getBalanceAmountCents() {
            return balanceAmountCents;
        }

        public void setBalanceAmountCents(int balanceAmountCents) {
            this.balanceAmountCents = balanceAmountCents;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getFormattedBalance() {
            return formattedBalance;
        }

        public void setFormattedBalance(String formattedBalance) {
            this.formattedBalance = formattedBalance;
        }

        public int getAmountToChargeCents() {
            return amountToChargeCents;
        }

        public void setAmountToChargeCents(int amountToChargeCents) {
            this.amountToChargeCents = amountToChargeCents;
        }

        public String getFormattedAmountToCharge() {
            return formattedAmountToCharge;
        }

        public void setFormattedAmountToCharge(String formattedAmountToCharge) {
            this.formattedAmountToCharge = formattedAmountToCharge;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public double[] getAmountOptions() {
            return amountOptions;
        }

        public void setAmountOptions(double[] amountOptions) {
            this.amountOptions = amountOptions;
        }


        public void setBalanceAmount(double balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        public double getBalanceAmount() {
            return balanceAmount;
        }

        public void setSelectedIdCard(long selectedIdCard) {
            this.selectedIdCard = selectedIdCard;
        }

        public long getSelectedIdCard() {
            return selectedIdCard;
        }

        public void setPaymentDescription(String paymentDescription) {
            this.paymentDescription = paymentDescription;
        }

        public String getPaymentDescription() {
            return paymentDescription;
        }


    }

}
