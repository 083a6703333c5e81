/*
 * Payload that holds one tracking bean under the field name coords, with no logic.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.TaxiTrakingBean;

public class TaxiTrackingResponseBean {
	
	public TaxiTrakingBean coords;

}
