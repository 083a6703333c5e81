/*
 * Exposes the find-my-car lookup as one suspend call returning DSResult.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dsnetworking.enums.DSResult

interface VehiclesUseCasesRepository {
    suspend fun getFindMyCar(): DSResult

}
