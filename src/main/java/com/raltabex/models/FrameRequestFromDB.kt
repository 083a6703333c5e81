/*
 * Wraps one message string in a JSON object under the key message.
 */
package com.raltabex.models

import com.raltabex.utils.Json

class FrameRequestFromDB(
    val message: String
){
    fun toJson(): Json = Json {
        to("message",message)
    }
}
