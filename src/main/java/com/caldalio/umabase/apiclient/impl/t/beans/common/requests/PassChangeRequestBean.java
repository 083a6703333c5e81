/*
 * Holds the new and old password strings as two public fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class PassChangeRequestBean
{
    public String newPassword;
    public String oldPassword;
}
