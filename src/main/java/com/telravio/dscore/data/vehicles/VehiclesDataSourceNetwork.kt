/*
 * Wraps the given token into a base request and passes it to the find-my-car call of the
 * networking manager obtained at construction. The DSResult is returned unchanged.
 */
package com.telravio.dscore.data.vehicles

import android.content.Context

import com.telravio.dscore.interfaces.vehicles.VehiclesDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class VehiclesDataSourceNetwork(context: Context): VehiclesDatasourceNetworkI {

    private val vehiclesDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun getFindMyCar(token: String): DSResult {
        return vehiclesDaoNetwork.callFindMyCar(BaseWrapper().makeBaseRequest(token))
    }
}
