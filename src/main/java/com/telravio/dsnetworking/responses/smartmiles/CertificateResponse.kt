/*
 * Holds a certificate result that Gson fills from JSON, with each property bound by its
 * @SerializedName key to a field of the payload.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON leaves it null;
 * the keys give distance in meters and drive time in seconds.
 */
data class CertificateResponse(
    @SerializedName("TotalScore")
    var totalScore : Int? = null,
    @SerializedName("CertificateImage")
    var certificateImage : String? = null,
    @SerializedName("IsProfesional")
    var professional : Boolean? = null,
    @SerializedName("TripDistanceInMeter")
    var tripDistanceInMeter : Int? = null,
    @SerializedName("DriveTimeInSeconds")
    var driveTimeInSeconds : Int? = null,
    @SerializedName("ObtainRequeriments")
    var obtainRequeriments : Boolean? = null,
    @SerializedName("ObtainCertificateDatetime")
    var obtainCertificateDatetime: String? = null,
    @SerializedName("ProfessionalBrandedUrl")
    var professionalBrandedUrl: String? = null

)
