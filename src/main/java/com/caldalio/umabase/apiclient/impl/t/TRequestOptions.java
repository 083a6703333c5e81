/*
 * Carries a single option flag, ignore404s, which stays false until it is set.
 */
package com.caldalio.umabase.apiclient.impl.t;

public class TRequestOptions
{
    private boolean ignore404s;


    public void setIgnore404s (boolean ignore404s)
    {
        this.ignore404s = ignore404s;
    }

    public boolean isIgnore404s ()
    {
        return ignore404s;
    }
}
