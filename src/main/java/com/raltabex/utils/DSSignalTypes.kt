/*
 * Signal categories with integer codes; codes 1 and 8 are unassigned.
 */
package com.raltabex.utils

enum class DSSignalTypes(val value: Int){
	ACHIEVEMENT(2),
	BISCUIT_ACTIVITY(3),
	BISCUIT_SCORE(4),
	LAST_TRIP_INFO(5),
	SMARTCOINS(6),
	SMARTMILES(7),
	INSIGHT(9),
	MISSION_COMPLETE(10),
	LEVEL_UP(11);
}
