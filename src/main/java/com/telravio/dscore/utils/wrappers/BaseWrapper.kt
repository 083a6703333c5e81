/*
 * Builds a networking BaseRequest that carries only the given token; being open, subclasses may
 * override it.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dsnetworking.requests.BaseRequest

open class BaseWrapper {

    open fun makeBaseRequest(token: String): BaseRequest {
        return BaseRequest(token)
    }

}
