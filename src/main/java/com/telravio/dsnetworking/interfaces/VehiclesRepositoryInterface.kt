/*
 * Declares one suspend operation that takes a plain BaseRequest and returns DSResult.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest

interface VehiclesRepositoryInterface {
    suspend fun getFindMyCar(request: BaseRequest): DSResult
}
