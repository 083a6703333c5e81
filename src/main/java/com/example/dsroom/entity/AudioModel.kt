/*
 * Three audio flags, each true when constructed without arguments.
 */
package com.example.dsroom.entity

data class AudioModel(
	val countDown: Boolean = true,
	val startingTrip: Boolean = true,
	val tripFinished: Boolean = true
)
