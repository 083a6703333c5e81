/*
 * Stores and reads back a single SettingsDataResponse; read returns a nullable value, so callers
 * must handle an absent one.
 */
package com.telravio.dscore.interfaces.config

import com.telravio.dsnetworking.responses.config.SettingsDataResponse

interface ConfigDatasourceDbI {

    suspend fun read(): SettingsDataResponse?

    suspend fun add(settings: SettingsDataResponse)

}
