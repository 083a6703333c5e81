/*
 * Holds one nullable, mutable string field that can be reassigned after construction.
 */
package com.telravio.dscore.data.user.requests

data class DSUploadProfileImageRequest(
    var profileImageInBase64: String?
)
