/*
 * Ties the generic repository to device_model_table and DeviceDao, and reads every device once, at
 * construction, into allDevices.
 */
package com.example.dsroom.repository

import com.example.dsroom.dao.DeviceDao
import com.example.dsroom.entity.DeviceModel

class DeviceRepository(private val dao: DeviceDao) :
    BaseRepository<DeviceModel>("device_model_table") {
    override fun getDao(): DeviceDao = dao
    val allDevices: List<DeviceModel> = getDao().getAllDevices()
}
