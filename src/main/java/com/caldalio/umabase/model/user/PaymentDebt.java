package com.caldalio.umabase.model.user;

/**
 * This model class wraps data debt of a user into a payment profile.
 */
public class PaymentDebt {

    /**
     * Debt amount.
     */
    private double amountBalance;

    /**
     * Debt amount in a related currency symbol format.
     */
    private String balance;

    /**
     * {@link #amountBalance} related currency symbol format.
     */
    private String currency;

    /**
     * Debt status message.
     */
    private String statusText;

    /**
     * Sets debt amount.
     *
     * @param amountBalance Debt amount.
     */
    public void setAmountBalance(double amountBalance) {
        // Stored as it is given. setBalance is independent, so the formatted text does not follow
        // this value; both must be set to stay consistent.
        this.amountBalance = amountBalance;
    }

    /**
     * Gets debt amount.
     *
     * @return Debt amount.
     */
    public double getAmountBalance() {
        return amountBalance;
    }

    /**
     * Sets {@link #amountBalance} related currency symbol.
     *
     * @param currency {@link #amountBalance} symbol.
     */
    public void setCurrency(String currency) {
        // Separate from the text in balance; changing it does not reformat that text.
        this.currency = currency;
    }

    /**
     * Gets {@link #amountBalance} related currency symbol.
     *
     * @return Currency symbol.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Sets debt status message.
     *
     * @param statusText Debt status message.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Gets debt status message.
     *
     * @return Debt status message.
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * Sets {@link #amountBalance} in a text with format and currency symbol.
     *
     * @param balance {@link #amountBalance} in a text with format and currency symbol.
     */
    public void setBalance(String balance) {
        // Kept exactly as given; nothing in this class builds it from amountBalance or currency.
        this.balance = balance;
    }

    /**
     * Gets {@link #amountBalance} in a text with format and currency symbol.
     *
     * @return {@link #amountBalance} in a text with format and currency symbol.
     */
    public String getBalance() {
        return balance;
    }
}
