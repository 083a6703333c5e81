/*
 * Builds the collectives networking requests from their core counterparts. Each builder copies the
 * matching fields across by name and adds the caller's token. All the builders are stateless
 * companion functions, so no instance is needed. The class extends BaseWrapper, but none of these
 * functions call makeBaseRequest.
 */
package com.telravio.dscore.utils.wrappers.collectives

import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.collectives.DiscoveryGroupRequest
import com.telravio.dsnetworking.requests.collectives.GroupRequest
import com.telravio.dsnetworking.requests.collectives.PositionRequest
import com.telravio.dsnetworking.requests.collectives.ValidateGroupRequest

/**
 * Instances inherit makeBaseRequest, while the builders below are called on the class itself
 * through its companion.
 */
class CollectivesWrapper : BaseWrapper() {

    companion object {

        /**
         * Only the country id is copied from the core request.
         */
        fun makeCountryRequest(countryRequest: DSCountryRequest, token: String): CountryRequest {
            val request = CountryRequest(countryId = countryRequest.countryId, token = token)
            return request
        }

        /**
         * Latitude and longitude are passed through as they are, with no range check or
         * conversion.
         */
        fun makePositionRequest(positionRequest: DSPositionRequest, token: String): PositionRequest {
            val request = PositionRequest(latitude = positionRequest.latitude, longitude = positionRequest.longitude, token = token)
            return request
        }

        /**
         * The discovery and group builders differ only in the request type they return; both send
         * just the key and the token.
         */
        fun makeDiscoveryGroupRequest(discoveryGroupRequest: DSDiscoveryGroupRequest, token: String): DiscoveryGroupRequest {
            val request = DiscoveryGroupRequest(key = discoveryGroupRequest.key, token = token)
            return request
        }

        fun makeGroupRequest(groupRequest: DSGroupRequest, token: String): GroupRequest {
            val request = GroupRequest(key = groupRequest.key, token = token)
            return request
        }

        /**
         * Sends both the key and the group id, whereas the other key-based builders send only the
         * key.
         */
        fun makeValidateGroupRequest(validateGroupRequest: DSValidateGroupRequest, token: String): ValidateGroupRequest {
            val request = ValidateGroupRequest(key = validateGroupRequest.key, groupId = validateGroupRequest.groupId, token = token)
            return request
        }

    }

}
