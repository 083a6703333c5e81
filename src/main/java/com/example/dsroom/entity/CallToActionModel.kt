/*
 * Holds a link and a text, both required at construction.
 */
package com.example.dsroom.entity

data class CallToActionModel(
	val link: String,
	val text: String
)
