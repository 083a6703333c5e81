/*
 * Holds a platform user id and a platform name as strings, and toString prints both quoted.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

public class CreateUserFromTrackingPlatformRequestBean {

    public String idPlatformUser;
    public String platform;

    @Override
    public String toString() {
        return "CreateUserFromTrackingPlatformRequestBean{" +
                "idPlatformUser='" + idPlatformUser + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
