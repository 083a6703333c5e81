/*
 * Turns common core requests into networking requests. The country mapping attaches the token and
 * reuses the collectives CountryRequest type. The two validation mappings build their requests
 * from the user's document and vehicle data alone.
 */
package com.telravio.dscore.utils.wrappers.common

import com.telravio.dscore.data.common.request.DSCountryRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.commons.ValidateChallengeRequest
import com.telravio.dsnetworking.requests.commons.ValidateUserAutowinRequest

class CommonWrapper {

    companion object {

        /**
         * Returns the same request type as CollectivesWrapper.makeCountryRequest, but starts from
         * the DSCountryRequest class in the common package.
         */
        fun mapToCountryRequest(request: DSCountryRequest, token: String): CountryRequest {
            return CountryRequest(countryId = request.countryId, token = token)
        }

        /**
         * No token is attached.
         */
        fun mapToValidateUserChallengeRequest(request: DSValidationUserChallengeRequest): ValidateChallengeRequest {
            // Copies isAds unchanged alongside the document, plate and policy numbers.
            return ValidateChallengeRequest(
                    documentNumber = request.documentNumber,
                    plateNumber = request.plateNumber,
                    policyNumber = request.policyNumber,
                    isAds = request.isAds
            )
        }

        /**
         * This request also carries no token.
         */
        fun mapToValidateUserAutowinRequest(request: DSValidationUserAutowinRequest): ValidateUserAutowinRequest {
            // Takes a document type and a vehicle number, where the challenge validation takes
            // plate and policy numbers.
            return ValidateUserAutowinRequest(
                    documentType = request.documentType,
                    documentNumber = request.documentNumber,
                    vehicleNumber = request.vehicleNumber
            )
        }

    }

}
