/*
 * Holds document type, document number and vehicle number as mutable fields.
 */
package com.telravio.dscore.data.common.request

data class DSValidationUserAutowinRequest(
    var documentType: String,
    var documentNumber: String,
    var vehicleNumber: String
)
