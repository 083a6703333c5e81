package com.telravio.dsnetworking.interfaces

interface GenericUserRequestInterface {
    /**
     * Every field is mutable; the nullable ones stay null when unset.
     */
    var language: String
    var apkKey: String
    var latitude: Double?
    var longitude: Double?
    var landingStatus: Int?
    var appVersion: String
    var osVersion: String
    var imeei: String
    var phoneModel: String
    var uuid: String
    var registrationTimeZone: String?
}
