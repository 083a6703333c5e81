/*
 * A single wallet movement row: display strings, a numeric family code, an optional booking id and
 * the creation hour.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class WalletMovementBean {
    public String iconUrl ;
    public String title ;
    public String amountFormatted ;
    public String type ;
    public int family ;
    /**
     * Boxed Long, so it can be null. By contrast, family is a primitive and reads 0 when absent.
     */
    public Long idBooking;
    public String hourCreated;

    @Override
    public String toString() {
        return "WalletMovementBean{" +
                "iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", amountFormatted='" + amountFormatted + '\'' +
                ", type='" + type + '\'' +
                ", family=" + family +
                ", idBooking=" + idBooking +
                ", hourCreated ='" + hourCreated + '\'' +
                '}';
    }
}
