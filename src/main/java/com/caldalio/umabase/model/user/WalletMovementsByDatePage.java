/*
 * Holds one page of wallet history: per-day movement groups, a flag for further pages, the balance
 * in cents and its currency code. buildGroupedByDateList flattens the days into one list in which
 * each non-empty day gives its own header row followed by its movements. The rows are then told
 * apart by getType.
 */
package com.caldalio.umabase.model.user;

import java.util.ArrayList;

public class WalletMovementsByDatePage {

    private WalletDailyMovements[] walletDailyMovements ;
    private boolean hasMoreResults ;
    private int balanceCents;
    private String currency ;

    /**
     * Builds a new list on each call and returns it empty when walletDailyMovements is null;
     * example: day A with 2 movements, day B with none and day C with 1 give A, a1, a2, C, c1.
     */
    public ArrayList<WalletMovementAbstractListItem> buildGroupedByDateList() {

        final ArrayList<WalletMovementAbstractListItem>  r = new ArrayList<>(20);
        if ( walletDailyMovements != null ){
            for ( int c = 0 ; c < walletDailyMovements.length ; c++ ){
                _addDailyMovs(walletDailyMovements[c], r);
            }
        }
        return r;
    }

    private void _addDailyMovs(WalletDailyMovements wdm, ArrayList<WalletMovementAbstractListItem> movsArr ){
        // A day whose movement array is null or empty is skipped entirely, so no header appears
        // without rows under it; a null day entry would throw NullPointerException here.
        if ( wdm.getMovements() != null && wdm.getMovements().length > 0 ){
            // add the date
            movsArr.add(wdm);
            // add the movments
            for ( int c = 0 ; c < wdm.getMovements().length ; c++ ){
                movsArr.add(wdm.getMovements()[c]);
            }
        }
    }

    public void setHasMoreResults(boolean hasMoreResults) {
        this.hasMoreResults = hasMoreResults;
    }

    public boolean hasMoreResults() {
        return hasMoreResults;
    }

    /**
     * Kept as an integer count of cents, not a decimal amount.
     */
    public void setBalanceCents(int balanceCents) {
        this.balanceCents = balanceCents;
    }

    public int getBalanceCents() {
        return balanceCents;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setWalletDailyMovements(WalletDailyMovements[] walletDailyMovements) {
        this.walletDailyMovements = walletDailyMovements;
    }

    public WalletDailyMovements[] getWalletDailyMovements() {
        return walletDailyMovements;
    }
}
