/*
 * Wallet movements page holding an id, an int balance, currency, per-day groups and a
 * hasMoreResults flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class WalletMovementsResponse {
    public long id;
    public int balance;
    public String currency;
    public WalletDailyMovementsBean[] movements;
    public boolean hasMoreResults;

}
