/*
 * Carries the id of one mission, with -1 as the default when none is given.
 */
package com.telravio.dscore.data.mission.request

data class DSMissionRequest(var missionID: Int = -1)
