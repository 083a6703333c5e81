/*
 * Holds a user email and password together as two public string fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class DeleteUserAccountRequestBean
{
    public String emailUser;
    public String password;
}
