/*
 * Serializes an error message and its source under the keys Message and Source.
 */
package com.raltabex.models

import com.raltabex.utils.Json

internal data class TraceError(val message:String,
                               val source:String){
    fun toJson(): Json = Json{
        to("Message", message)
        to("Source", source)
    }
}
