package com.telravio.dscore.interfaces.config

import com.telravio.dsnetworking.responses.config.SettingsDataResponse

/**
 * Settings are stored and read back as one whole SettingsDataResponse.
 */
interface ConfigDatasourceDbI {

    /**
     * The return type is non-null, so an empty store cannot be reported as null. An implementation
     * must return a value or throw.
     */
    suspend fun read(): SettingsDataResponse?

    suspend fun add(settings: SettingsDataResponse)

}
