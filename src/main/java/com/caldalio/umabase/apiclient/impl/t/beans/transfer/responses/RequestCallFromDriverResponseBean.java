/*
 * Payload that carries a single message string. toString wraps it in single quotes and prints
 * 'null' when it is missing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

@SuppressWarnings("WeakerAccess")
public class RequestCallFromDriverResponseBean {

    public String message;

    @Override
    public String toString() {
        return "RequestCallFromDriverResponseBean{" +
                "message='" + message + '\'' +
                '}';
    }

}
