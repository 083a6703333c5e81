/*
 * Wraps the server's trip endpoints in suspend functions that each return a DSResult. Every method
 * puts the request token into a header map and, for most endpoints, builds a parameter map. It
 * then hands both to Connector.callGet or Connector.callPost, running on the IO dispatcher. A
 * Success body is parsed with Gson into a response type for that endpoint, either from the whole
 * body or from what getKey returns for "Data". A cast or parse failure does not become an Error:
 * the connector's unparsed Success is passed back, while Error results are returned unchanged.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.TripsRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.trips.DailyMapsRequest
import com.telravio.dsnetworking.requests.trips.DiscrepancyRequest
import com.telravio.dsnetworking.requests.trips.MarkAsSeenRequest
import com.telravio.dsnetworking.requests.trips.TripDetailRequest
import com.telravio.dsnetworking.requests.trips.TripsApkRequest
import com.telravio.dsnetworking.requests.trips.TripsDetailByOriginalIdRequest
import com.telravio.dsnetworking.requests.trips.UserVoteRequest
import com.telravio.dsnetworking.responses.account.BaseResponse
import com.telravio.dsnetworking.responses.trips.DiscrepanciesResponse
import com.telravio.dsnetworking.responses.trips.LastTripResponse
import com.telravio.dsnetworking.responses.trips.MapPointsDataResponse
import com.telravio.dsnetworking.responses.trips.MonthListPaydResponse
import com.telravio.dsnetworking.responses.trips.MonthListResponse
import com.telravio.dsnetworking.responses.trips.TripDetail
import com.telravio.dsnetworking.responses.trips.TripDetailListResponse
import com.telravio.dsnetworking.responses.trips.TripValidCounterResponse
import com.telravio.dsnetworking.responses.trips.UnSeenTripResponse
import com.telravio.dsnetworking.utils.APK_ID
import com.telravio.dsnetworking.utils.DATE
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.TRIP_DATE
import com.telravio.dsnetworking.utils.TRIP_DAY
import com.telravio.dsnetworking.utils.TRIP_ID
import com.telravio.dsnetworking.utils.TRIP_ORIGINAL
import com.telravio.dsnetworking.utils.USER_TIME_HOURS
import com.telravio.dsnetworking.utils.VERSION
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A singleton with no fields, so no state carries over between calls. Each method creates its own
 * maps and Gson instance, so concurrent calls share nothing here.
 */
object TripsRepository: TripsRepositoryInterface {
    /**
     * Calls /Trips/GetDriverKm for a date and a time-hours value. The network call and the JSON
     * parsing both run inside withContext(Dispatchers.IO), so callers can invoke this from the
     * main thread.
     */
    override suspend fun getMonthlyListPayd(request: TripsApkRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/GetDriverKm"

        // The token travels only as a header. A null token is still stored in the map as a null
        // value, because the map's value type allows it.
        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        // Values are typed Any? so that non-String values can be passed. Turning them into query
        // text is left to Connector.
        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[DATE] = request.date
        params[USER_TIME_HOURS] = request.timeHours

        // The when covers both Success and Error, so it forms the result of the withContext block.
        // Each branch leaves the block through return@withContext.
        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                // Both the cast of result.data to String and the Gson parse sit inside the try. A
                // non-String or null body throws on the cast, and malformed JSON throws from Gson.
                // Either way the catch below takes over.
                try {
                    val responseObj = Gson()
                    // Only the string that getKey returns for the key "Data" is parsed, so nothing
                    // else in the body is read here.
                    val response: MonthListPaydResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        MonthListPaydResponse::class.java
                    )
                    // The response is nullable because Gson can return null, for example for null
                    // input, so callers must be ready for Success(null).
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    // Returns the connector's original Success, which still holds the raw body,
                    // rather than an Error. A caller that casts data to MonthListPaydResponse must
                    // therefore check its type first.
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                // Errors from the connector pass through untouched.
                return@withContext result
            }
        }
    }

    /**
     * Follows the same flow as getMonthlyListPayd, but /Trips/MonthlyListByApk also takes the APK
     * id as a third query parameter.
     */
    override suspend fun getMonthlyListByAPK(request: TripsApkRequest): DSResult  = withContext(Dispatchers.IO) {
        val url = server + "/Trips/MonthlyListByApk"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[DATE] = request.date
        params[USER_TIME_HOURS] = request.timeHours
        // apkid is put into the map even when it is null, because nothing here filters out null
        // values.
        params[APK_ID] = request.apkid

        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: MonthListResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        MonthListResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Calls /Trips/DailyMaps with the date as its only query parameter and unwraps "Data" into
     * MapPointsDataResponse.
     */
    override suspend fun getDailyMaps(request: DailyMapsRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/DailyMaps"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[DATE] = request.date

        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: MapPointsDataResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        MapPointsDataResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Calls /Trips/UnSeenTripsIds with only the token header. No parameter map is built, so
     * callGet's parameters argument keeps its default.
     */
    override suspend fun getUnseenTripsIds(request: BaseRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/UnSeenTripsIds"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        when (val result = Connector.callGet(url = url, header = header)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: UnSeenTripResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        UnSeenTripResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Unlike the GET calls, this sends the date as a parameter of a POST. The whole body is then
     * parsed into BaseResponse without unwrapping "Data".
     */
    override suspend fun markAllMonthAsSeen(request: MarkAsSeenRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/MarkAllMonthAsSeen"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[DATE] = request.date

        when (val result = Connector.callPost(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    // as? String turns a non-String body into null instead of throwing. Gson
                    // returns null for null input, so that case yields Success(null) rather than
                    // falling back to the raw result.
                    val response: BaseResponse? = responseObj.fromJson(
                        result.data as? String,
                        BaseResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Parses the full body of /Trips/Last into LastTripResponse. The same as? String rule applies,
     * so a non-String body gives Success(null) instead of reaching the catch.
     */
    override suspend fun tripsLast(request: BaseRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/Last"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        when (val result = Connector.callGet(url = url, header = header)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: LastTripResponse? = responseObj.fromJson(
                        result.data as? String,
                        LastTripResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Sends the trip id as a query parameter and parses the whole body, not its "Data" value, into
     * DiscrepanciesResponse.
     */
    override suspend fun tripsDiscrepancy(request: DiscrepancyRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/Discrepancy"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[TRIP_ID] = request.tripId

        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: DiscrepanciesResponse? = responseObj.fromJson(
                        result.data as? String,
                        DiscrepanciesResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Posts the vote as a JSON body instead of as query parameters. The token goes in the header
     * as in every other call.
     */
    override suspend fun tripsInsightVote(request: UserVoteRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Insight/Vote"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val responseObj = Gson()
        // The whole request object is serialized with Gson. The body therefore carries every field
        // of UserVoteRequest that Gson serializes, not a chosen subset.
        val userVoteObj = responseObj.toJson(request)

        // Only body is passed here, so callPost's parameters argument keeps its default.
        when (val result = Connector.callPost(url = url, header = header, body = userVoteObj)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: BaseResponse? = responseObj.fromJson(
                        result.data as? String,
                        BaseResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Calls /Trips/Details with three query parameters: version, trip id and day. It unwraps
     * "Data" into TripDetailListResponse.
     */
    override suspend fun tripsDetails(request: TripDetailRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/Details"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        // Each of the three values is stored even if it is null. Unlike
        // tripDetailByOriginalTripId, this method drops no parameter.
        params[VERSION] = request.versionId
        params[TRIP_ID] = request.tripId
        params[TRIP_DAY] = request.tripDay

        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: TripDetailListResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        TripDetailListResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Calls /Trips/ValidTripCounter with only the token header and parses the "Data" value into
     * TripValidCounterResponse.
     */
    override suspend fun tripsCounter(request: BaseRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/ValidTripCounter"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        when (val result = Connector.callGet(url = url, header = header)) {
            is DSResult.Success -> {
                try {
                    val responseObj = Gson()
                    val response: TripValidCounterResponse? = responseObj.fromJson(
                        getKey(result.data as String, "Data"),
                        TripValidCounterResponse::class.java
                    )
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    /**
     * Looks up one trip detail by the id passed under TRIP_ORIGINAL, with an optional date.
     */
    override suspend fun tripDetailByOriginalTripId(request: TripsDetailByOriginalIdRequest): DSResult = withContext(Dispatchers.IO) {
        val url = server + "/Trips/DetailsByOriginalTripId"

        val header: HashMap<String, String?> = HashMap<String, String?>()
        header[TOKEN] = request.token

        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        // The id is always sent, even when it is null.
        params[TRIP_ORIGINAL] = request.tripId
        // tripDate is added only when it is neither null nor empty. A blank date is therefore left
        // out of the query entirely rather than sent as an empty value.
        if (request.tripDate.isNullOrEmpty().not()) params[TRIP_DATE] = request.tripDate

        when (val result = Connector.callGet(url = url, header = header, parameters = params)) {
            is DSResult.Success -> {
                try {
                    // Unwraps two levels of the body. First getKey takes the "Data" value of the
                    // body, then it takes the "TripDetail" value inside that, and only the inner
                    // value is parsed. An exception thrown by either call is caught below.
                    val data = getKey(result.data as String, "Data")
                    val dataTripDetail = getKey(data, "TripDetail")
                    val responseObj = Gson()
                    val response: TripDetail? = responseObj.fromJson(
                        dataTripDetail,
                        TripDetail::class.java
                    )
                    // The Success carries a single TripDetail, not a wrapper response, so callers
                    // of this method cast data differently from the other methods.
                    return@withContext DSResult.Success(response)
                } catch (e: Exception) {
                    // On any failure the connector's raw Success is returned, not the partly
                    // unwrapped data.
                    return@withContext result
                }
            }
            is DSResult.Error -> {
                // Errors are returned as the connector produced them.
                return@withContext result
            }
        }
    }
}
