/*
 * Holds a text message with its creation time and an optional lifetime in milliseconds. It
 * converts to and from one string through StringUtils as a three-element array of creation time,
 * message and lifetime. hasExpired tests the lifetime against a clock value that the caller
 * supplies.
 */
package com.caldalio.umabase.model.msg;

import com.caldalio.umabase.util.StringUtils;

public class PendingToReadTextMessage {

    private long creationTime;
    private String msg;

    // 0 if it does not expire
    private long expirationTimeMS;

    public PendingToReadTextMessage(long creationTime, String msg, long expirationTimeMS) {
        this.creationTime = creationTime;
        this.msg = msg;
        this.expirationTimeMS = expirationTimeMS;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getExpirationTimeMS() {
        return expirationTimeMS;
    }

    public void setExpirationTimeMS(long expirationTimeMS) {
        this.expirationTimeMS = expirationTimeMS;
    }

    /**
     * Returns null for null input or for a decoded array that does not have exactly three
     * elements. Long.parseLong throws NumberFormatException when the first or third element is not
     * a whole number, and that exception reaches the caller.
     */
    public static PendingToReadTextMessage decode(String strToDecode) throws Exception {

        PendingToReadTextMessage pendingToReadTextMessage = null;

        if (strToDecode != null){
            String [] dec = StringUtils.decodeArray(strToDecode);
            if (dec != null && dec.length == 3){
                long creationTime = Long.parseLong(dec[0]);
                String msg = dec[1];
                long expirationTimeMS = Long.parseLong(dec[2]);

                pendingToReadTextMessage = new PendingToReadTextMessage(creationTime, msg, expirationTimeMS);
            }
        }

        return pendingToReadTextMessage;
    }

    public String encode(){
        return StringUtils.encodeArray(new String[]{Long.toString(creationTime), msg, Long.toString(expirationTimeMS) });
    }

    /**
     * A lifetime of 0 or less never expires. Otherwise expiry is inclusive, so with creation 1000
     * and lifetime 500 the message has expired for any nowMS of 1500 or more, provided nowMS is on
     * the same clock as creationTime.
     */
    public boolean hasExpired(long nowMS){
        return expirationTimeMS > 0 && creationTime + expirationTimeMS <= nowMS;
    }

}
