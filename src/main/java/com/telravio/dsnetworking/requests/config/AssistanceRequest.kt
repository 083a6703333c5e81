/*
 * Holds a country code alongside the token that BaseRequestInterface declares.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface

data class AssistanceRequest(var countryCode: String, override var token: String) : BaseRequestInterface
