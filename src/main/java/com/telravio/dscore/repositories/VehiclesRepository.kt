/*
 * Fetches find-my-car data for the signed-in user by passing the session token to the network data
 * source. It returns a generic error when no user repository or session is available.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.usecasesrepository.VehiclesUseCasesRepository
import com.telravio.dscore.interfaces.vehicles.VehiclesDatasourceNetworkI
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VehiclesRepository(private val networkVehiclesDataSource: VehiclesDatasourceNetworkI): VehiclesUseCasesRepository {

    override suspend fun getFindMyCar(): DSResult {
        return withContext(Dispatchers.IO){
            val res: DSResult

            val repository = UserFactory.repository ?: return@withContext generateResultError()
            // getUserSession may relogin when LOGIN_REQUEST has expired, and gives null if that
            // fails.
            val userSession = repository.getUserSession() ?: return@withContext  generateResultError()

            when(val result = networkVehiclesDataSource.getFindMyCar(userSession.tokenCode)) {
                is DSResult.Success -> {
                    val response = result.data
                    res = result
                    // On success the payload is printed to standard output and the result is
                    // returned unchanged; errors pass through as they are.
                    val responseAsString = response.toString()
                    print(responseAsString)
                }
                is DSResult.Error -> res = result
            }
            res
        }
    }
}
