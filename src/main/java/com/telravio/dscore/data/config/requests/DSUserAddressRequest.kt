/*
 * Address fields for a request; the two IDs default to null, but state, city, address and zipCode
 * have no default and must be passed, even as null.
 */
package com.telravio.dscore.data.config.requests

data class DSUserAddressRequest(var countryId: Int? = null,
                                var stateId: Int? = null,
                                var state: String?,
                                var city: String?,
                                var address: String?,
                                var zipCode: String?)
