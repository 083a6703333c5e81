/*
 * Plain holder of five integer assistance fields, each defaulting to zero.
 */
package com.example.dsroom.entity

data class AssistanceModel(
	val id : Int = 0,
	val name : Int = 0,
	val logo : Int = 0,
	val background : Int = 0,
	val helpNumber : Int = 0
)
