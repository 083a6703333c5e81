/*
 * Network side of the find-my-car lookup, which takes the session token explicitly.
 */
package com.telravio.dscore.interfaces.vehicles

import com.telravio.dsnetworking.enums.DSResult

interface VehiclesDatasourceNetworkI {
    suspend fun getFindMyCar(token: String) : DSResult
}
