/*
 * Holds one address used for a booking: a description, coordinates, an optional alias, a POI id
 * and flags for favourite, search result, resolving and unresolved current location. Equality,
 * hashing and ordering all depend only on the trimmed description, compared without regard to
 * case. Two addresses with the same text but different coordinates therefore count as equal.
 * matchQuery filters addresses by substring on the alias or the description. Most fields are
 * volatile, so a write made on one thread is seen by reads on another.
 */
package com.caldalio.umabase.model.booking;

public class BookingAddress implements Comparable<BookingAddress> {
	private volatile String desc;
	private volatile double latitude;
	private volatile double longitude;
	private volatile String alias;
	private volatile boolean favorite;
	private volatile long idPoi;
	/**
	 * Unlike its neighbours this flag is not volatile, so cross-thread visibility of its writes is
	 * not guaranteed by the field itself.
	 */
	private boolean isSearchResult;
	/**
	 * Marked transient, so serialization that honours that modifier leaves this flag out.
	 */
	private transient volatile boolean resolving;
	private volatile boolean isUnsolvedCurrentUserLocation;

	public BookingAddress() {
	}

	public BookingAddress(String desc, double latitude, double longitude) {
		this.desc = desc;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * An exact 0 on either axis counts as no coordinates, so (0.0, 12.5) reports false even though
	 * one axis is set.
	 */
	public boolean hasCoords() {
		return (latitude != 0 && longitude != 0);
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * A null query matches every address. Otherwise the test is a case-insensitive substring check
	 * on the alias first and then on the description. For example, "main" becomes "MAIN" and
	 * matches the description "12 Main St". An empty query matches whenever the alias or the
	 * description is non-empty.
	 */
	public boolean matchQuery(String query) {
		boolean matches = false;
		if (query != null) {
			query = query.toUpperCase();

			if (alias != null && alias.length() > 0) {
				matches = alias.toUpperCase().contains(query);
			}

			if (!matches) {
				if (desc != null && desc.length() > 0) {
					matches = desc.toUpperCase().contains(query);
				}
			}
		} else {
			matches = true;
		}

		return matches;
	}

	/**
	 * Same reference is equal even with no description; any other BookingAddress is compared
	 * through _eq, and other types never match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		else if (obj instanceof BookingAddress)
			return _eq((BookingAddress) obj);
		else
			return false;
	}

	/**
	 * A null or empty description on either side is never equal, even to a copy with identical
	 * fields. Otherwise the trimmed texts are compared ignoring case, so " Main St" equals "main
	 * st".
	 */
	private boolean _eq(BookingAddress obj) {
		if(desc==null || desc.length()==0 || obj.desc==null || obj.desc.length()==0)
			return false;

		return desc.trim().equalsIgnoreCase(obj.desc.trim());
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public long getIdPoi() {
		return idPoi;
	}

	public void setIdPoi(long idPoi) {
		this.idPoi = idPoi;
	}

	/**
	 * Trims the description and folds each character through upper and then lower case before the
	 * usual 31-based hash. "Main St " and "main st" thus hash alike, matching _eq. A null
	 * description hashes to 0.
	 */
	@Override
	public int hashCode() {
		if(desc!=null) {
			String d = desc.trim();
			int h = 0;
			for (int i = 0; i < d.length(); i++)
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(d.charAt(i)));
			return h;
		} else
			return 0;
	}

	/**
	 * Null descriptions sort after all others, and two nulls compare as 0. Non-null texts are
	 * trimmed, upper-cased and compared in natural order.
	 */
	@Override
	public int compareTo(BookingAddress another) {
		if(another==this)
			return 0;

		if(desc==null){
			if(another.desc==null)
				return 0;
			else
				return 1;
		} else{
			if(another.desc==null)
				return -1;	
			else
				return desc.trim().toUpperCase().compareTo(another.desc.trim().toUpperCase());
		}
	}

	public void markAsSearchResult(boolean markAsSearchResult) {
		isSearchResult = markAsSearchResult;
	}

	public boolean isSearchResult() {
		return isSearchResult;
	}

	public boolean isResolving() {
		return resolving;
	}

	public void setResolving(boolean resolving) {
		this.resolving = resolving;
	}

	public boolean isUnsolvedCurrentUserLocation() {
		return isUnsolvedCurrentUserLocation;
	}

	public void setUnsolvedCurrentUserLocation(boolean unsolvedCurrentUserLocation) {
		isUnsolvedCurrentUserLocation = unsolvedCurrentUserLocation;
	}

	@Override
	public String toString() {
		return "BookingAddress{" +
				"desc='" + desc + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", alias='" + alias + '\'' +
				", favorite=" + favorite +
				", idPoi=" + idPoi +
				", isSearchResult=" + isSearchResult +
				", resolving=" + resolving +
				", isUnsolvedCurrentUserLocation=" + isUnsolvedCurrentUserLocation +
				'}';
	}
}
