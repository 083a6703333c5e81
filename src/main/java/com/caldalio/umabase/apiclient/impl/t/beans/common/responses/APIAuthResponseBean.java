/*
 * Holds a token string and an array of permission strings as public fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class APIAuthResponseBean {

	public String[] permissions;
	public String token;

}
