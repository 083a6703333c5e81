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
         * Builds the same CountryRequest type as CollectivesWrapper, from a different
         * DSCountryRequest.
         */
        fun mapToCountryRequest(request: DSCountryRequest, token: String): CountryRequest {
            return CountryRequest(countryId = request.countryId, token = token)
        }

        /**
         * Field names differ between layers: plateNumber is sent as device_id, and no token is
         * attached.
         */
        fun mapToValidateUserChallengeRequest(request: DSValidationUserChallengeRequest): ValidateChallengeRequest {
            return ValidateChallengeRequest(
                    user_document_number = request.documentNumber,
                    device_id = request.plateNumber,
                    user_policy_number = request.policyNumber,
                    isAds = request.isAds
            )
        }

        /**
         * vehicleNumber is sent as product_code; this request also carries no token.
         */
        fun mapToValidateUserAutowinRequest(request: DSValidationUserAutowinRequest): ValidateUserAutowinRequest {
            return ValidateUserAutowinRequest(
                    user_document_type = request.documentType,
                    document_number = request.documentNumber,
                    product_code = request.vehicleNumber
            )
        }

    }

}
