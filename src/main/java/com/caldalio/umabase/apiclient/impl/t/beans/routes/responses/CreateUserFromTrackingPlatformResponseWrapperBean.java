/*
 * Wraps the create-user payload in response, beside the fields inherited from SimpleResponseBean,
 * including meta.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class CreateUserFromTrackingPlatformResponseWrapperBean extends SimpleResponseBean {

    public CreateUserFromTrackingPlatformResponseBean response;

}
