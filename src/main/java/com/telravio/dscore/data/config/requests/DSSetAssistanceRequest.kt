/*
 * Wraps one required assistance id, which has no default value.
 */
package com.telravio.dscore.data.config.requests

data class DSSetAssistanceRequest(
     var assistanceId: Int
)
