/*
 * Requests FindMyCar data with the caller's token and decodes the JSON under the reply's Data key
 * into a CarResponse. It follows the same steps as SmartMilesRepository: IO dispatcher, token
 * header, Error passed through, and the unparsed Success returned on any parse failure.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.VehiclesRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.responses.vehicle.CarResponse
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object VehiclesRepository : VehiclesRepositoryInterface  {

    override suspend fun getFindMyCar(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(Pair(TOKEN, request.token))
            val result = Connector.callGet(server + "/Vehicles/FindMyCar/", headers)

            // The when is the last expression of the withContext block, so each branch's value is
            // what the function returns, without return@withContext.
            when (result) {
                is DSResult.Error -> {
                    result
                }
                is DSResult.Success -> {
                    try {
                        val string =  getKey(result.data as String, "Data")
                        val _response =
                            Gson().fromJson(
                                string, CarResponse::class.java)
                        DSResult.Success(_response)
                    } catch (e: Exception) {
                        // On a cast or parse failure, the original Success, still holding the raw
                        // reply, is returned instead of an Error.
                        result
                    }
                }
            }
        }
    }
}
