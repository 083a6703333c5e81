/*
 * Reads and writes user settings in a local database reached through DSManagerDb.
 * ConfigWrapper.UserSettings converts between the stored model and SettingsDataResponse in both
 * directions.
 */
package com.telravio.dscore.data.config

import android.content.Context
import com.telravio.dscore.interfaces.config.ConfigDatasourceDbI
import com.telravio.dscore.utils.wrappers.config.ConfigWrapper
import com.telravio.dsnetworking.responses.config.SettingsDataResponse
import com.example.dsroom.manager.DSManagerDb

class ConfigDataSourceDb(context:Context): ConfigDatasourceDbI{

    /**
     * Null when the database or its DAO is missing: read then returns null, and add skips the
     * insert.
     */
    private val settingDao = DSManagerDb.getInstance(context).rommDb?.userSettingsDao()

    override suspend fun  read(): SettingsDataResponse? {
        // Also returns null when no stored setting exists.
        val model = settingDao?.getUserSetting() ?: return null
        return ConfigWrapper.UserSettings.map(model)
    }

    override suspend fun add(settings: SettingsDataResponse){
        val model = ConfigWrapper.UserSettings.mapInvert(settings)

        settingDao?.insert(model)
    }
}
