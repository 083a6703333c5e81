/*
 * Holds a single user email string as a public field.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class AnonPhoneValidationResultBean {
	
	public String userEmail;
}
