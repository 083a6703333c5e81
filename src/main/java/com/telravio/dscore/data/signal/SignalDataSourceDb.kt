/*
 * Reads and writes locally stored models through the Room-backed DSManagerDb and picks a DAO by
 * the model's class. The init block fetches each DAO once from the shared database. Reads dispatch
 * on a Class object, and writes dispatch on the value's runtime class. A class outside the listed
 * ones makes reads throw, while writes ignore it.
 */
package com.telravio.dscore.data.signal

import android.content.Context

import com.telravio.dscore.interfaces.signal.SignalDataSourceDbI
import com.telravio.dsnetworking.utils.DSLogger
import com.example.dsroom.dao.AchievementDao
import com.example.dsroom.dao.BiscuitActivityDao
import com.example.dsroom.dao.BiscuitScoreDao
import com.example.dsroom.dao.HomeInsightDao
import com.example.dsroom.dao.SmartCoinDao
import com.example.dsroom.dao.SmartMileDao
import com.example.dsroom.dao.UserDao
import com.example.dsroom.entity.AchievementModel
import com.example.dsroom.entity.BiscuitActivityModel
import com.example.dsroom.entity.BiscuitScoreModel
import com.example.dsroom.entity.HomeInsightModel
import com.example.dsroom.entity.SmartCoinModel
import com.example.dsroom.entity.SmartMileModel
import com.example.dsroom.manager.DSManagerDb

class SignalDataSourceDb(context: Context): SignalDataSourceDbI {

    /**
     * All DAOs are nullable because they come from a nullable rommDb. With a null DAO, reads
     * return null and writes do nothing.
     */
    private val achievementDao: AchievementDao?
    private val smartMileDao: SmartMileDao?
    private val smartCoinDao: SmartCoinDao?
    private val biscuitScoreDao: BiscuitScoreDao?
    private val biscuitActivityDao: BiscuitActivityDao?
    private val insightDao: HomeInsightDao?
    private val userDaoDB: UserDao?

    @Suppress("SENSELESS_COMPARISON")
    override suspend fun readObject(input: Class<*>): Any? {
        // Returns the last row getAll gives, so an empty table or a missing DAO yields null. For
        // example, three stored SmartMileModel rows give the third. Any other class throws
        // UnsupportedOperationException.
        return when(input){
            AchievementModel::class.java -> achievementDao?.getAll()?.lastOrNull()
            SmartMileModel::class.java -> smartMileDao?.getAll()?.lastOrNull()
            SmartCoinModel::class.java -> smartCoinDao?.getAll()?.lastOrNull()
            BiscuitScoreModel::class.java -> biscuitScoreDao?.getAll()?.lastOrNull()
            BiscuitActivityModel::class.java -> biscuitActivityDao?.getAll()?.lastOrNull()
            HomeInsightModel::class.java -> insightDao?.getAll()?.lastOrNull()
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    @Suppress("SENSELESS_COMPARISON")
    override suspend fun addObject(input: Any) {
        // Matching is on the exact KClass, so each cast below always succeeds. A value of any
        // other class, including a subclass, is dropped without error.
        when(input::class){
            AchievementModel::class -> achievementDao?.insert(input as AchievementModel)
            SmartMileModel::class -> smartMileDao?.insert(input as SmartMileModel)
            SmartCoinModel::class -> smartCoinDao?.insert(input as SmartCoinModel)
            BiscuitScoreModel::class -> biscuitScoreDao?.insert(input as BiscuitScoreModel)
            BiscuitActivityModel::class -> biscuitActivityDao?.insert(input as BiscuitActivityModel)
            HomeInsightModel::class -> insightDao?.insert(input as HomeInsightModel)
            else -> {}
        }

    }

    override suspend fun addList(input: List<Any>) {
        // The list's type is taken from its first element, so an empty list matches nothing and is
        // ignored. Only AchievementModel lists are stored, and the unchecked cast assumes every
        // element has that class.
        when(input.firstOrNull()?.let { it::class }){
            AchievementModel::class -> achievementDao?.insert(input as List<AchievementModel>)
            else -> {}
        }
    }

    override suspend fun readList(input: Class<*>): List<Any>? {
        // Logs only when BiscuitScoreModel rows are requested. The read below works the same way
        // for every class.
        if (input == BiscuitScoreModel::class.java) {
            DSLogger.i("readlist", "siiiiiiii")
        }
        // Returns the whole table as getAll gives it, or null when the DAO is missing. Classes
        // outside the list throw, as in readObject.
        return when(input)
        {
            AchievementModel::class.java -> achievementDao?.getAll()
            SmartMileModel::class.java -> smartMileDao?.getAll()
            SmartCoinModel::class.java -> smartCoinDao?.getAll()
            BiscuitScoreModel::class.java -> biscuitScoreDao?.getAll()
            BiscuitActivityModel::class.java -> biscuitActivityDao?.getAll()
            HomeInsightModel::class.java -> insightDao?.getAll()
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * DSManagerDb.getInstance is called once per DAO with the same context. Each DAO stays null
     * for this object's lifetime if rommDb is null at construction.
     */
    init {
        achievementDao = DSManagerDb.getInstance(context).rommDb?.achievementDao()
        smartMileDao = DSManagerDb.getInstance(context).rommDb?.smartMileDao()
        smartCoinDao = DSManagerDb.getInstance(context).rommDb?.smartCoinDao()
        biscuitScoreDao = DSManagerDb.getInstance(context).rommDb?.biscuitScoreDao()
        biscuitActivityDao = DSManagerDb.getInstance(context).rommDb?.biscuitActivityDao()
        insightDao = DSManagerDb.getInstance(context).rommDb?.homeInsightDao()
        userDaoDB = DSManagerDb.getInstance(context).rommDb?.userDao()
    }

}
