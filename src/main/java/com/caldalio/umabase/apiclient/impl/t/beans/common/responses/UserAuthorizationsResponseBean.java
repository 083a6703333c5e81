/*
 * Holds the authorization array. It defines no toString, so logs show the default Object form.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AuthorizationBean;

public class UserAuthorizationsResponseBean {
    public AuthorizationBean[] authorizations;
}
