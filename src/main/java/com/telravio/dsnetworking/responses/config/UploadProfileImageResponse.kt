/*
 * Reads a file name from the "FileName" key, which may be null.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class UploadProfileImageResponse(
    @SerializedName("FileName")
    var fileName: String?
    )
