/*
 * Carries a profile image, encoded as a Base64 string under JSON key FileBase64, together with the
 * interface's token.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class UploadProfileImageRequest(

    @SerializedName("FileBase64")
    var profileImageInBase64: String?,

    override var token: String

) : BaseRequestInterface
