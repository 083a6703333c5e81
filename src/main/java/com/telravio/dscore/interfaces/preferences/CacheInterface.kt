/*
 * Declares a key-value cache with untyped values, so callers must cast the results.
 */
package com.telravio.dscore.interfaces.preferences

interface CacheInterface {
    
    fun clear()

    fun setCache(key: String, value: Any?)
    
    fun getCache(key: String): Any?

    fun removeCache(key: String): Any?

}
