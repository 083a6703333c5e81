/*
 * Stores and reads signal data by converting between response objects and database models. The set
 * methods turn a response into a model with the matching SignalWrapper mapper's mapInvert and hand
 * it to the injected SignalDataSourceDbI. The get methods read every stored row of one model
 * class, map each back with map, and wrap the list in DSSignalResult.Success tagged with a
 * DSSignalTypes value. The only ordering between calls is in setBiscuitScore, which runs
 * getBiscuitScore first and writes only when that read comes back empty.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.signal.responses.DSAchievementResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitActivitiesResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitScoreResponse
import com.telravio.dscore.data.signal.responses.DSHomeInsightResponse
import com.telravio.dscore.data.signal.responses.DSLastTripResponse
import com.telravio.dscore.data.signal.responses.DSLevelUpResponse
import com.telravio.dscore.data.signal.responses.DSMissionCompletedResponse
import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse
import com.telravio.dscore.data.signal.responses.DSSmartMileResponse
import com.telravio.dscore.interfaces.signal.SignalDataSourceDbI
import com.telravio.dscore.interfaces.usecasesrepository.SignalUseCasesRepository
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dscore.signal.enums.DSSignalTypes
import com.telravio.dscore.utils.wrappers.signal.SignalWrapper
import com.telravio.dsnetworking.enums.DSResult
import com.example.dsroom.entity.AchievementModel
import com.example.dsroom.entity.BiscuitActivityModel
import com.example.dsroom.entity.BiscuitScoreModel
import com.example.dsroom.entity.HomeInsightModel
import com.example.dsroom.entity.LastTripModel
import com.example.dsroom.entity.LevelUpModel
import com.example.dsroom.entity.MissionCompletedModel
import com.example.dsroom.entity.SmartCoinModel
import com.example.dsroom.entity.SmartMileModel

/**
 * dbSignalDataSource is the only storage the methods touch, and this class keeps no state or cache
 * of its own, so every read goes back to the data source.
 */
class SignalRepository(
    private val dbSignalDataSource: SignalDataSourceDbI
) : SignalUseCasesRepository {

    // -- ACHIEVEMENT
    override suspend fun setAchievement(input: DSAchievementResponse): DSResult {
        TODO("not implemented")
    }

    override suspend fun setAchievements(input: List<DSAchievementResponse>): DSResult {
        // Every mapped model is collected first so that the whole batch goes to the data source in
        // one addList call; an empty input still calls addList with an empty list.
        val toSave = mutableListOf<Any>()
        // map is used only for the add inside its lambda, and the list it returns is discarded.
        input.map { response ->
            toSave.add(SignalWrapper.achievement.mapInvert(response))
        }
        // The result of addList is not inspected, so the method returns Success whatever the write
        // did.
        dbSignalDataSource.addList(toSave)
        return DSResult.Success("ok")
    }

    override suspend fun getAchievements(): DSSignalResult {
        val result = mutableListOf<Any>()
        // When readList returns null, the safe call skips the loop and an empty Success is
        // returned instead of a failure.
        dbSignalDataSource.readList(AchievementModel::class.java)?.map { model ->
            (model as? AchievementModel)?.let { achievementModel ->
                result.add(SignalWrapper.achievement.map(achievementModel))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.ACHIEVEMENT, result)
    }

    // -- BISCUIT ACTIVITY
    override suspend fun setBiscuitActivity(input: DSBiscuitActivitiesResponse): DSResult {
        // Writes a single model per call through addObject rather than a list.
        dbSignalDataSource.addObject(SignalWrapper.biscuitActivity.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getBiscuitActivity(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Same read pattern as achievements: a null list or foreign elements just leave result
        // shorter.
        dbSignalDataSource.readList(BiscuitActivityModel::class.java)?.map { model ->
            (model as? BiscuitActivityModel)?.let { m ->
                result.add(SignalWrapper.biscuitActivity.map(m))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.BISCUIT_ACTIVITY, result)
    }

    // -- SMARTCOINS
    override suspend fun setSmartcoins(input: DSSmartCoinResponse): DSResult {
        // The result of addObject is ignored, as in the other setters.
        dbSignalDataSource.addObject(SignalWrapper.smartCoin.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getSmartcoins(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Elements are filtered to SmartCoinModel before mapping back to responses.
        dbSignalDataSource.readList(SmartCoinModel::class.java)?.map { model ->
            (model as? SmartCoinModel)?.let { m ->
                result.add(SignalWrapper.smartCoin.map(m))
            }
        }

        return DSSignalResult.Success(DSSignalTypes.SMARTCOINS, result)
    }

    // -- BISCUIT SCORE
    override suspend fun setBiscuitScore(input: DSBiscuitScoreResponse): DSResult {
        // The store is read before any write. Example: on the first call getBiscuitScore finds no
        // rows, returns an empty list, and the input is saved; on a second call it finds one row
        // and nothing is written, yet Success is still returned.
        getBiscuitScore().let { result ->
            if (result is DSSignalResult.Success) {
                // If data is not a List, the cast yields null, which isNullOrEmpty treats like an
                // empty store, so the input is written.
                val data = (result.data as? List<Any>)
                if (data.isNullOrEmpty()) { // First time, only set.
                    dbSignalDataSource.addObject(SignalWrapper.biscuitScore.mapInvert(input))
                }
            }
        }
        return DSResult.Success("ok")
    }

    override suspend fun getBiscuitScore(): DSSignalResult {
        val result = mutableListOf<Any>()
        // This read also decides whether setBiscuitScore may write.
        dbSignalDataSource.readList(BiscuitScoreModel::class.java)?.map { model ->
            (model as? BiscuitScoreModel)?.let { m ->
                result.add(SignalWrapper.biscuitScore.map(m))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.BISCUIT_SCORE, result)
    }

    // -- SMARTMILES
    override suspend fun setSmartMiles(input: DSSmartMileResponse): DSResult {
        // Each call adds a new SmartMile model through addObject.
        dbSignalDataSource.addObject(SignalWrapper.smartMile.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getSmartMiles(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Non-SmartMileModel elements are skipped by the cast.
        dbSignalDataSource.readList(SmartMileModel::class.java)?.map { model ->
            (model as? SmartMileModel)?.let { m ->
                result.add(SignalWrapper.smartMile.map(m))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.SMARTMILES, result)
    }

    // -- MISSION COMPLETED
    override suspend fun setMissionCompleted(input: DSMissionCompletedResponse): DSResult {
        dbSignalDataSource.addObject(SignalWrapper.missionCompleted.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getMissionCompleted(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Only MissionCompletedModel rows are mapped back.
        dbSignalDataSource.readList(MissionCompletedModel::class.java)?.map { model ->
            (model as? MissionCompletedModel)?.let { m ->
                result.add(SignalWrapper.missionCompleted.map(m))
            }
        }
        // The tag used here is MISSION_COMPLETE.
        return DSSignalResult.Success(DSSignalTypes.MISSION_COMPLETE, result)
    }

    // -- LEVEL UP
    override suspend fun setLevelUp(input: DSLevelUpResponse): DSResult {
        // Each level up is stored as a separate model.
        dbSignalDataSource.addObject(SignalWrapper.levelUp.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getLevelUp(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Rows are filtered to LevelUpModel before mapping.
        dbSignalDataSource.readList(LevelUpModel::class.java)?.map { model ->
            (model as? LevelUpModel)?.let { m ->
                result.add(SignalWrapper.levelUp.map(m))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.LEVEL_UP, result)
    }

    // -- LAST TRIP
    override suspend fun setLasTrip(input: DSLastTripResponse): DSResult {
        // Each call adds a new LastTrip model with addObject.
        dbSignalDataSource.addObject(SignalWrapper.lastTrip.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getLasTrip(): DSSignalResult {
        val result = mutableListOf<Any>()
        dbSignalDataSource.readList(LastTripModel::class.java)?.map { model ->
            (model as? LastTripModel)?.let { m ->
                result.add(SignalWrapper.lastTrip.map(m))
            }
        }
        // Results are tagged LAST_TRIP_INFO.
        return DSSignalResult.Success(DSSignalTypes.LAST_TRIP_INFO, result)
    }

    // -- INSIGHT
    override suspend fun setInsight(input: DSHomeInsightResponse): DSResult {
        // The insight response is stored through the insight mapper.
        dbSignalDataSource.addObject(SignalWrapper.insight.mapInvert(input))
        return DSResult.Success("ok")
    }

    override suspend fun getInsight(): DSSignalResult {
        val result = mutableListOf<Any>()
        // Only HomeInsightModel rows reach the insight mapper; an empty or null read yields an
        // empty Success tagged INSIGHT.
        dbSignalDataSource.readList(HomeInsightModel::class.java)?.map { model ->
            (model as? HomeInsightModel)?.let { m ->
                result.add(SignalWrapper.insight.map(m))
            }
        }
        return DSSignalResult.Success(DSSignalTypes.INSIGHT, result)
    }
}
