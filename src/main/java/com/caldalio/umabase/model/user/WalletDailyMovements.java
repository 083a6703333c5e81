/*
 * One day's group of wallet movements for a list, holding the date as a string and the day's
 * amount both in integer cents and as display text; getType returns 1 for it.
 */
package com.caldalio.umabase.model.user;

public class WalletDailyMovements extends WalletMovementAbstractListItem {

    private String date;
    private String amountFormatted;
    /**
     * Whole cents in an int, kept apart from amountFormatted, which is not derived from it here.
     */
    private int amountCents;
    private WalletMovement[] movements;

    public void setAmountCents(int val) {
        amountCents = val;
    }
    public int getAmountCents() {
        return amountCents;
    }

    public void setAmountFormatted(String val) {
        amountFormatted = val;
    }
    public String getAmountFormatted() {
        return amountFormatted;
    }

    public void setDate(String val) {
        date = val;
    }
    public String getDate() {
        return date;
    }

    public void setMovements(WalletMovement[] val) {
        movements = val;
    }

    // List item type for a daily header
    @Override
    public int getType() {
        return 1;
    }

    public WalletMovement[] getMovements() {
        return movements;
    }
}
