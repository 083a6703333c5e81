/*
 * Stores and reads back signal payloads, one kind at a time: insight, level up, mission completed,
 * smart miles, achievements, last trip, biscuit activity, biscuit score and smartcoins. Each
 * setter takes a typed response and returns a DSResult. Each getter takes no arguments and returns
 * a DSSignalResult, which is the same type DSSignalManagerInterface receives. Callers therefore
 * write with set and later read the same kind with the matching get.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.signal.responses.DSAchievementResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitActivitiesResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitScoreResponse
import com.telravio.dscore.data.signal.responses.DSHomeInsightResponse
import com.telravio.dscore.data.signal.responses.DSLastTripResponse
import com.telravio.dscore.data.signal.responses.DSLevelUpResponse
import com.telravio.dscore.data.signal.responses.DSMissionCompletedResponse
import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse
import com.telravio.dscore.data.signal.responses.DSSmartMileResponse
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dsnetworking.enums.DSResult

interface SignalUseCasesRepository {

    suspend fun setInsight(input: DSHomeInsightResponse): DSResult

    suspend fun getInsight(): DSSignalResult

    suspend fun setLevelUp(input: DSLevelUpResponse): DSResult

    suspend fun getLevelUp(): DSSignalResult

    suspend fun setMissionCompleted(input: DSMissionCompletedResponse): DSResult

    suspend fun getMissionCompleted(): DSSignalResult

    suspend fun setSmartMiles(input: DSSmartMileResponse): DSResult

    suspend fun getSmartMiles(): DSSignalResult

    /**
     * Achievements have a single getter but two setters, one for a single item and one for a list.
     */
    suspend fun getAchievements(): DSSignalResult

    suspend fun setAchievement(input: DSAchievementResponse): DSResult

    suspend fun setAchievements(input: List<DSAchievementResponse>): DSResult

    /**
     * The names setLasTrip and getLasTrip are spelled this way, so callers must use them exactly.
     */
    suspend fun setLasTrip(input: DSLastTripResponse): DSResult

    suspend fun getLasTrip(): DSSignalResult

    suspend fun setBiscuitActivity(input: DSBiscuitActivitiesResponse): DSResult

    suspend fun getBiscuitActivity(): DSSignalResult

    suspend fun setBiscuitScore(input: DSBiscuitScoreResponse): DSResult

    suspend fun getBiscuitScore(): DSSignalResult

    suspend fun setSmartcoins(input: DSSmartCoinResponse): DSResult

    suspend fun getSmartcoins(): DSSignalResult

}
