/*
 * Stores untyped objects or lists, and reads them back by Class; both reads may return null.
 */
package com.telravio.dscore.interfaces.signal

interface SignalDataSourceDbI {

    suspend fun addObject(input: Any)

    suspend fun addList(input: List<Any>)

    suspend fun readList(input: Class<out Any>): List<Any>?

    suspend fun readObject(input: Class<out Any>): Any?

}
