/*
 * Converts between stored Room entity models and the DS signal response types, in both directions.
 * Each mapper is a stateless object implementing Mapper<Model, Response>. Its map builds a
 * response from a stored model, and its mapInvert builds a model from a response. Most mappers
 * copy fields one for one. achievement delegates its nested call-to-action to callToAction, and
 * biscuitActivity delegates its four period scores to dataScore. levelUp is the only mapper that
 * fills defaults, replacing absent response values when building the stored model.
 */
package com.telravio.dscore.utils.wrappers.signal

import com.telravio.dscore.data.signal.responses.DSAchievementResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitActivitiesResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitScoreResponse
import com.telravio.dscore.data.signal.responses.DSCallToActionResponse
import com.telravio.dscore.data.signal.responses.DSDataScoreResponse
import com.telravio.dscore.data.signal.responses.DSHomeInsightResponse
import com.telravio.dscore.data.signal.responses.DSLastTripResponse
import com.telravio.dscore.data.signal.responses.DSLevelUpResponse
import com.telravio.dscore.data.signal.responses.DSMissionCompletedResponse
import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse
import com.telravio.dscore.data.signal.responses.DSSmartMileResponse
import com.telravio.dscore.interfaces.wrapper.Mapper
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.example.dsroom.entity.AchievementModel
import com.example.dsroom.entity.BiscuitActivityModel
import com.example.dsroom.entity.BiscuitScoreModel
import com.example.dsroom.entity.CallToActionModel
import com.example.dsroom.entity.DataScoreModel
import com.example.dsroom.entity.HomeInsightModel
import com.example.dsroom.entity.LastTripModel
import com.example.dsroom.entity.LevelUpModel
import com.example.dsroom.entity.MissionCompletedModel
import com.example.dsroom.entity.SmartCoinModel
import com.example.dsroom.entity.SmartMileModel

/**
 * Signal Wrapper
 *
 * This class contains complex references from any data user needed to launch the signal process
 *
 * @constructor Create empty Signal wrapper
 */
class SignalWrapper : BaseWrapper() {

    /**
     * The mappers are vals of the companion, so each is created once, when the companion is first
     * accessed, and then shared by every caller. None of them holds fields, so repeated or
     * concurrent calls cannot affect one another's results.
     */
    companion object {

        /**
         * Call to action
         *
         * This reference is used to parse data from Action reference to Room Data Model and vice versa
         */
        val callToAction = object : Mapper<CallToActionModel, DSCallToActionResponse> {
            // link and text pass through unchanged in both directions, so a model mapped to a
            // response and back carries the same link and text it started with.
            override fun map(input: CallToActionModel): DSCallToActionResponse =
                DSCallToActionResponse(
                    link = input.link,
                    text = input.text
                )

            override fun mapInvert(input: DSCallToActionResponse): CallToActionModel =
                CallToActionModel(
                    link = input.link,
                    text = input.text
                )
        }

        /**
         * Achievement
         *
         * This reference is used to parse data from Achievement notification to room data model
         */
        val achievement = object : Mapper<AchievementModel, DSAchievementResponse> {
            // The nested call-to-action is converted through callToAction.map rather than copied.
            // Any change to that mapper therefore also changes achievement output. The lookup of
            // callToAction happens when map runs, not when this object is created, so declaration
            // order within the companion does not matter here.
            override fun map(input: AchievementModel): DSAchievementResponse =
                DSAchievementResponse(
                    tripID = input.tripID,
                    icon = input.icon,
                    description = input.description,
                    title = input.title,
                    callToAction = callToAction.map(input.callToAction),
                    label = input.label,
                    isBig = input.isBig
                )

            // Arguments are named, so listing callToAction second here, unlike in map, changes
            // nothing. The nested value comes from callToAction.mapInvert, mirroring map.
            override fun mapInvert(input: DSAchievementResponse): AchievementModel =
                AchievementModel(
                    tripID = input.tripID,
                    callToAction = callToAction.mapInvert(input.callToAction),
                    icon = input.icon,
                    description = input.description,
                    title = input.title,
                    label = input.label,
                    isBig = input.isBig
                )
        }

        /**
         * Last trip
         *
         * This reference is used to parse the information data model from last trip to data model from room
         */
        val lastTrip = object : Mapper<LastTripModel, DSLastTripResponse> {
            // All eight fields, from tripID through insights, are assigned by name with no
            // conversion or defaults. A field added to LastTripModel and DSLastTripResponse must
            // be added here and in mapInvert, or it is dropped on that path.
            override fun map(input: LastTripModel): DSLastTripResponse =
                DSLastTripResponse(
                    tripID = input.tripID,
                    tripDistance = input.tripDistance,
                    incidentsNumber = input.incidentsNumber,
                    startTripDate = input.startTripDate,
                    endTripDate = input.endTripDate,
                    totalScore = input.totalScore,
                    numberOfSmartCoins = input.numberOfSmartCoins,
                    insights = input.insights
                )

            // This is an exact mirror of map, so a trip stored through mapInvert and read back
            // through map yields the same eight values.
            override fun mapInvert(input: DSLastTripResponse): LastTripModel =
                LastTripModel(
                    tripID = input.tripID,
                    tripDistance = input.tripDistance,
                    incidentsNumber = input.incidentsNumber,
                    startTripDate = input.startTripDate,
                    endTripDate = input.endTripDate,
                    totalScore = input.totalScore,
                    numberOfSmartCoins = input.numberOfSmartCoins,
                    insights = input.insights
                )
        }

        /**
         * Data score
         *
         * This reference is used to parse data from a Data score reference to Data model from Room
         */
        val dataScore = object : Mapper<DataScoreModel, DSDataScoreResponse> {
            // This mapper is used on its own and also four times per call inside biscuitActivity,
            // once for each period. A change to its field list affects both uses.
            override fun map(input: DataScoreModel): DSDataScoreResponse =
                DSDataScoreResponse(
                    trips = input.trips,
                    miles = input.miles,
                    time = input.time,
                    incidents = input.incidents,
                    score = input.score,
                    smartCoins = input.smartCoins,
                    dateInfo = input.dateInfo
                )

            // All seven fields, trips through dateInfo, copy straight across, the same set that
            // map copies.
            override fun mapInvert(input: DSDataScoreResponse): DataScoreModel =
                DataScoreModel(
                    trips = input.trips,
                    miles = input.miles,
                    time = input.time,
                    incidents = input.incidents,
                    score = input.score,
                    smartCoins = input.smartCoins,
                    dateInfo = input.dateInfo
                )
        }

        /**
         * Biscuit activity
         *
         * This reference is used to parse data from BiscuitActivities reference to Room data model
         */
        val biscuitActivity = object : Mapper<BiscuitActivityModel, DSBiscuitActivitiesResponse> {
            // Each period is converted independently by dataScore.map. A model with today, week,
            // month and absolute scores therefore yields four separate DSDataScoreResponse values,
            // one per period.
            override fun map(input: BiscuitActivityModel): DSBiscuitActivitiesResponse =
                DSBiscuitActivitiesResponse(
                    today = dataScore.map(input.today),
                    week = dataScore.map(input.week),
                    month = dataScore.map(input.month),
                    absolute = dataScore.map(input.absolute)
                )

            // Mirrors map: each period response passes through dataScore.mapInvert to become its
            // own DataScoreModel.
            override fun mapInvert(input: DSBiscuitActivitiesResponse): BiscuitActivityModel =
                BiscuitActivityModel(
                    today = dataScore.mapInvert(input.today),
                    week = dataScore.mapInvert(input.week),
                    month = dataScore.mapInvert(input.month),
                    absolute = dataScore.mapInvert(input.absolute)
                )
        }

        /**
         * Maps monthly score data, with its score, image path and absolute-score fields, between
         * the Room model and the response.
         */
        val biscuitScore = object : Mapper<BiscuitScoreModel, DSBiscuitScoreResponse> {
            // The response property is spelled apkid while the model uses apkId. This is the only
            // place the two names are bridged, so renaming either one requires a change here and
            // in mapInvert.
            override fun map(input: BiscuitScoreModel): DSBiscuitScoreResponse =
                DSBiscuitScoreResponse(
                    monthId = input.monthId,
                    score = input.score,
                    imagePath = input.imagePath,
                    imageAbsolute = input.imageAbsolute,
                    scoreAbsolute = input.scoreAbsolute,
                    apkid = input.apkId
                )


            // Same six fields as map in a different argument order, with apkid read back into
            // apkId.
            override fun mapInvert(input: DSBiscuitScoreResponse): BiscuitScoreModel =
                BiscuitScoreModel(
                    monthId = input.monthId,
                    imagePath = input.imagePath,
                    score = input.score,
                    scoreAbsolute = input.scoreAbsolute,
                    imageAbsolute = input.imageAbsolute,
                    apkId = input.apkid
                )
        }

        /**
         * Maps a home insight's text and its isSeen flag.
         */
        val insight = object : Mapper<HomeInsightModel, DSHomeInsightResponse> {
            // isSeen is carried in both directions, so a seen state stored in Room survives a trip
            // to the response and back.
            override fun map(input: HomeInsightModel): DSHomeInsightResponse =
                DSHomeInsightResponse(
                    insightText = input.insightText,
                    isSeen = input.isSeen
                )


            // Copies insightText and isSeen back into a HomeInsightModel with no defaults applied.
            override fun mapInvert(input: DSHomeInsightResponse): HomeInsightModel =
                HomeInsightModel(
                    insightText = input.insightText,
                    isSeen = input.isSeen
                )
        }

        /**
         * Wraps a single smartCoins value, copied unchanged in both directions.
         */
        val smartCoin = object : Mapper<SmartCoinModel, DSSmartCoinResponse> {
            override fun map(input: SmartCoinModel): DSSmartCoinResponse =
                DSSmartCoinResponse(
                    smartCoins = input.smartCoins
                )


            // Rebuilds the model from the one smartCoins field.
            override fun mapInvert(input: DSSmartCoinResponse): SmartCoinModel =
                SmartCoinModel(
                    smartCoins = input.smartCoins
                )
        }

        /**
         * Carries only missionId, so the two sides hold the same single value.
         */
        val missionCompleted = object : Mapper<MissionCompletedModel, DSMissionCompletedResponse> {
            override fun map(input: MissionCompletedModel): DSMissionCompletedResponse =
                DSMissionCompletedResponse(
                    missionId = input.missionId
                )


            // Rebuilds the stored model from missionId alone.
            override fun mapInvert(input: DSMissionCompletedResponse): MissionCompletedModel =
                MissionCompletedModel(
                    missionId = input.missionId
                )
        }

        /**
         * mapInvert stores an absent levelName, nextLevelName or levelIconPath as an empty string
         * and an absent rewardNextLevel as 0, while reward, levelId and apkId pass straight through.
         */
        val levelUp = object : Mapper<LevelUpModel, DSLevelUpResponse> {
            // Every field is passed through as is. Because mapInvert has already replaced absent
            // values, a stored model never gives nulls back. For example, a response with
            // levelName null is stored as "" and comes back from map as "", and a null
            // rewardNextLevel comes back as 0.
            override fun map(input: LevelUpModel): DSLevelUpResponse =
                DSLevelUpResponse(
                    reward = input.reward,
                    levelId = input.levelId,
                    apkId = input.apkId,
                    levelName = input.levelName,
                    nextLevelName = input.nextLevelName,
                    rewardNextLevel = input.rewardNextLevel,
                    levelIconPath = input.levelIconPath
                )


            // The response fields are optional, the stored model requires them, so absent ones get defaults
            override fun mapInvert(input: DSLevelUpResponse): LevelUpModel =
                LevelUpModel(
                    reward = input.reward,
                    levelId = input.levelId,
                    apkId = input.apkId,
                    levelName = input.levelName ?: "",
                    nextLevelName = input.nextLevelName ?: "",
                    rewardNextLevel = input.rewardNextLevel ?: 0,
                    levelIconPath = input.levelIconPath ?: ""
                )
        }

        /**
         * Maps ten progress fields: progress, nextLevel, pendingSmiles, the total obtained count,
         * and the obtained and required counts for safety, social and sustainable.
         */
        val smartMile = object : Mapper<SmartMileModel, DSSmartMileResponse> {
            // Arguments are matched by name, so the required fields listed social first and safety
            // second cannot be swapped by their order.
            override fun map(input: SmartMileModel): DSSmartMileResponse =
                DSSmartMileResponse(
                    progress = input.progress,
                    nextLevel = input.nextLevel,
                    pendingSmiles = input.pendingSmiles,
                    obtainedSmiles = input.obtainedSmiles,
                    obtainedSmilesSafety = input.obtainedSmilesSafety,
                    obtainedSmilesSocial = input.obtainedSmilesSocial,
                    obtainedSmilesSustainable = input.obtainedSmilesSustainable,
                    requiredSmilesSocial = input.requiredSmilesSocial,
                    requiredSmilesSafety = input.requiredSmilesSafety,
                    requiredSmilesSustainable = input.requiredSmilesSustainable
                )


            // This is an exact field-for-field mirror of map with no defaults, so all ten values
            // round-trip unchanged.
            override fun mapInvert(input: DSSmartMileResponse): SmartMileModel =
                SmartMileModel(
                    progress = input.progress,
                    nextLevel = input.nextLevel,
                    pendingSmiles = input.pendingSmiles,
                    obtainedSmiles = input.obtainedSmiles,
                    obtainedSmilesSafety = input.obtainedSmilesSafety,
                    obtainedSmilesSocial = input.obtainedSmilesSocial,
                    obtainedSmilesSustainable = input.obtainedSmilesSustainable,
                    requiredSmilesSocial = input.requiredSmilesSocial,
                    requiredSmilesSafety = input.requiredSmilesSafety,
                    requiredSmilesSustainable = input.requiredSmilesSustainable
                )
        }
    }
}
