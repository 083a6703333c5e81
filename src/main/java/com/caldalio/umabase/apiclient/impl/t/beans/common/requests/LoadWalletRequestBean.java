/*
 * Holds one amount as a primitive double, which is zero when unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class LoadWalletRequestBean
{
    public double amount;
}
