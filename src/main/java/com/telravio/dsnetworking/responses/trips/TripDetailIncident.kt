/*
 * Holds one trip incident as Gson reads it from JSON, where each short key is bound by
 * @SerializedName to a nullable, mutable property, so callers must handle null for every field.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin generates a no-argument constructor Gson can use,
 * and any key missing from the JSON leaves that property null instead of failing.
 */
data class TripDetailIncident(

	@SerializedName("ad")
	var address: String? = null,

	@SerializedName("dt")
	var eventDateTime: String? = null,

	@SerializedName("id")
	var eventId: Long? = null,

	@SerializedName("h")
	var heading: Int? = null,

	@SerializedName("iu")
	var urban: Boolean? = null,

	@SerializedName("la")
	var lat: Double? = null,

	@SerializedName("lo")
	var lon: Double? = null,

	@SerializedName("s")
	var speed: Int? = null,

	@SerializedName("sl")
	var speedLimit: Int? = null,

	@SerializedName("sid")
	var dimensionSeverityId: Int? = null,

	@SerializedName("iid")
	var eventIncidentId: Long? = null,

	@SerializedName("it")
	var incidentTypeId: Int? = null,

	@SerializedName("tiid")
	var customMessageId: Long? = null,

	@SerializedName("acc")
	var acceleration: Double? = null,

	@SerializedName("bt")
	var batteryStatus: Int? = null,

	@SerializedName("gt")
	var gpsStatus: Int? = null,

	//Smart Coins Penalty
	@SerializedName("scp")
	var smartCoinsPenalty: Double? = null,

	//Score Penalty
	@SerializedName("sp")
	var scorePenalty: Double? = null,

	@SerializedName("dtyp")
	var indicentDimensionType: Int? = null

)
