/*
 * One day's group of wallet movements, with that day's total given both as cents and as formatted
 * text.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class WalletDailyMovementsBean {
    public String day;
    public String amountFormatted;
    public int amountCents;
    /**
     * toString renders these element by element through Arrays.toString.
     */
    public WalletMovementBean[] movements;

    @Override
    public String toString() {
        return "WalletDailyMovementsBean{" +
                "day='" + day + '\'' +
                ", amountFormatted='" + amountFormatted + '\'' +
                ", amountCents=" + amountCents +
                ", movements=" + Arrays.toString(movements) +
                '}';
    }
}
