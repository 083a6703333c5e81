/*
 * Rating record for one booking, holding ids, a score and free-text feedback fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class BookingRatingBean {

	/**
	 * idBooking, idTaxi, idUser, idAuthorization and score are primitives that read 0 when unset,
	 * while idFleet, isAsap and id can be null.
	 */
	public long idBooking;
	public Long idFleet;
	public int idTaxi;
	public long idUser;
	public long idAuthorization;

	public String locality;
	public String type;
	public String source;
	public int score;
	public Boolean isAsap;
	public String toImprove;
	public String comments;

	public Long id;

	@Override
	public String toString() {
		// The output leaves out id and prints score right after locality, not in declaration
		// order.
		return "BookingRatingBean{" +
				"idBooking=" + idBooking +
				", idFleet=" + idFleet +
				", idTaxi=" + idTaxi +
				", idUser=" + idUser +
				", idAuthorization=" + idAuthorization +
				", locality='" + locality + '\'' +
				", score=" + score +
				", type='" + type + '\'' +
				", source='" + source + '\'' +
				", isAsap=" + isAsap +
				", toImprove='" + toImprove + '\'' +
				", comments='" + comments + '\'' +
				'}';
	}
}
