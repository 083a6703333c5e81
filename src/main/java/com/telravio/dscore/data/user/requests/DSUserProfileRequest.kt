/*
 * Holds mutable profile fields, all optional: strings default to null and numbers to 0.
 */
package com.telravio.dscore.data.user.requests

data class DSUserProfileRequest(
  var name: String? = null,
  var surName: String? = null,
  var email: String? = null,
  var phone: String? = null,
  var codePhoneCountry: String? = null,
  var birthday: String? = null,
  var sex: Int = 0,
  var countryId: Int = 0,
  var stateId: Int = 0,
  var state: String? = null,
  var city: String? = null,
  var address: String? = null,
  var zipCode: String? = null,
  var age: String? = null,
  var policyExpirationMonth: Int = 0,
  var plate: String? = null,
)
