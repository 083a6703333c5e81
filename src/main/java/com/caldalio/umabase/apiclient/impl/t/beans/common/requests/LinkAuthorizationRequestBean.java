/*
 * Holds a single authorization code string as its only public field.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class LinkAuthorizationRequestBean
{
    public String codeAuthorization;
}
