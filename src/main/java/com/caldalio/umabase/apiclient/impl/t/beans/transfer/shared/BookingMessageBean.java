/*
 * A single message tied to a booking through idService. Its sender, status and type are nullable
 * Integer codes, and its creation time is a Long.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class BookingMessageBean {

	public Long id;
	public Long idService;
	public Long idSupplier;

	public Integer sender;
    public String readers;

    public Integer status;
	public Integer type;
	public String message;

    public Long timestampCreated;

	@Override
	public String toString() {
		// Every field is boxed or a String, so concatenation prints null for missing values
		// without throwing.
		return "BookingMessageBean [id=" + id + ", idService=" + idService + ", supplierType=" + idSupplier
				+ ", sender=" + sender + ", readers=" + readers + ", status=" + status
				+ ", type=" + type + ", message=" + message
				+ ", timestampCreated=" + timestampCreated + "]";
	}

}
