/*
 * Response payload whose one field reuses the request bean type to carry the returned user data.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.CreateUserFromTrackingPlatformRequestBean;

public class CreateUserFromTrackingPlatformResponseBean {

    public CreateUserFromTrackingPlatformRequestBean userMessage;

}
