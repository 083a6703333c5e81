/*
 * Converts user-settings data between app-side DS request objects, Room entity models and
 * networking request and response types. The make* functions take a DS request plus a separate
 * token and build the matching networking request by copying fields one-to-one. Each Mapper object
 * pairs map (entity to response) with mapInvert (response to entity). The composite mappers
 * UserSettings, Phone, Notification and UserGeneralSetting delegate to the leaf mappers, so a
 * whole settings tree converts in one call. On the inverse path, null response fields become 0,
 * false, empty strings or empty lists, and missing nested sections are replaced by
 * default-constructed responses before delegating.
 */
package com.telravio.dscore.utils.wrappers.config

import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dscore.interfaces.wrapper.Mapper
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.requests.config.AcceptTermsAndConditionsRequest
import com.telravio.dsnetworking.requests.config.AssistanceRequest
import com.telravio.dsnetworking.requests.config.GeneralSettingsRequest
import com.telravio.dsnetworking.requests.config.NotificationSettingsRequest
import com.telravio.dsnetworking.requests.config.PhoneSettingsRequest
import com.telravio.dsnetworking.requests.config.SetAssistanceRequest
import com.telravio.dsnetworking.requests.config.UserAddressRequest
import com.telravio.dsnetworking.requests.config.VitRequest
import com.telravio.dsnetworking.responses.config.AssistanceDateResponse
import com.telravio.dsnetworking.responses.config.AudioResponse
import com.telravio.dsnetworking.responses.config.DisplayResponse
import com.telravio.dsnetworking.responses.config.FormatDateResponse
import com.telravio.dsnetworking.responses.config.MailResponse
import com.telravio.dsnetworking.responses.config.NotificationsResponse
import com.telravio.dsnetworking.responses.config.PhoneResponse
import com.telravio.dsnetworking.responses.config.SettingsDataResponse
import com.telravio.dsnetworking.responses.config.UserSettingResponse
import com.telravio.dsnetworking.responses.metrics.DeviceBluetooth
import com.example.dsroom.entity.AssitanceModel
import com.example.dsroom.entity.AudioModel
import com.example.dsroom.entity.BluetoothModel
import com.example.dsroom.entity.DeviceBTModel
import com.example.dsroom.entity.DisplayModel
import com.example.dsroom.entity.FormatModel
import com.example.dsroom.entity.GeneralSettingsModel
import com.example.dsroom.entity.MailModel
import com.example.dsroom.entity.NotificationModel
import com.example.dsroom.entity.PhoneModel
import com.example.dsroom.entity.SettingsModel

/**
 * Every conversion sits in the companion object, so callers use it as ConfigWrapper.makeXxx(...)
 * or ConfigWrapper.Xxx.map(...) without creating an instance.
 */
class ConfigWrapper : BaseWrapper() {

    companion object {

        /**
         * The token is never read from the DS request: each make* builder takes it as its own
         * argument and copies it into the networking request next to the copied fields.
         */
        fun makeAssistanceRequest(request: DSAssistanceRequest, token: String) =
            AssistanceRequest(
                countryCode = request.countryCode,
                token = token
            )

        fun makeSetAssistanceRequest(request: DSSetAssistanceRequest, token: String) =
            SetAssistanceRequest(
                assistanceId = request.assistanceId,
                token = token
            )

        fun makeVitRequest(request: DSVitRequest, token: String) =
            VitRequest(
                mac = request.mac,
                name = request.name,
                vitType = request.vitType,
                status = request.status,
                token = token
            )

        /**
         * Fields are copied by name with no defaulting, so any null in the DS request reaches the
         * networking request unchanged; makeDSGeneralSettingRequest further down builds this same
         * DS type from a server response.
         */
        fun makeGeneralSettingsRequest(request: DSGeneralSettingsRequest, token: String) =
            GeneralSettingsRequest(
                unitSystem = request.unitSystem,
                mapType = request.mapType,
                assistance = request.assistance,
                phoneDateFormat = request.phoneDateFormat,
                dateFormat = request.dateFormat,
                timeFormat = request.timeFormat,
                language = request.language,
                token = token
            )

        /**
         * Builds the request from twelve flat flags. In the stored NotificationModel the same
         * flags are grouped by name into Display (seven flags), Mail (monthlyReport and
         * newsletter) and Audio (countDown, startingTrip and tripFinished).
         */
        fun makeNotificationSettingRequest(request: DSNotificationSettingsRequest, token: String) =
            NotificationSettingsRequest(
                isFunFacts = request.isFunFacts,
                isChallenges = request.isChallenges,
                isMetrics = request.isMetrics,
                isSpecialOffers = request.isSpecialOffers,
                isRewards = request.isRewards,
                isPitStop = request.isPitStop,
                isMonthlyReport = request.isMonthlyReport,
                isNewsletter = request.isNewsletter,
                isCountDown = request.isCountDown,
                isStartingTrip = request.isStartingTrip,
                isTripFinished = request.isTripFinished,
                isTripSummary = request.isTripSummary,
                token = token
            )

        /**
         * Each phone flag is copied as given, and the token is added last.
         */
        fun makePhoneSettingsRequest(request: DSPhoneSettingsRequest, token: String) =
            PhoneSettingsRequest(
                isLocation = request.isLocation,
                isBluetooth = request.isBluetooth,
                isRealTimeRecording = request.isRealTimeRecording,
                automaticStartHighPrecision = request.automaticStartHighPrecision,
                automaticStartBasicPrecision = request.automaticStartBasicPrecision,
                token = token
            )

        fun makeUserAddressRequest(request: DSUserAddressRequest, token: String) =
            UserAddressRequest(
                countryId = request.countryId,
                stateId = request.stateId,
                state = request.state,
                city = request.city,
                address = request.address,
                zipCode = request.zipCode,
                token = token
            )

        /**
         * map passes typeFormat, dateFormat and timeFormat positionally, so their order must match
         * the FormatDateResponse constructor. mapInvert turns each null into 0, so
         * FormatDateResponse(null, 2, null) becomes FormatModel(0L, 0, 2, 0). After this step, a
         * missing value and an explicit 0 look the same.
         */
        val Format = object : Mapper<FormatModel, FormatDateResponse> {
            override fun map(input: FormatModel): FormatDateResponse {
                return FormatDateResponse(
                    input.typeFormat,
                    input.dateFormat,
                    input.timeFormat
                )
            }

            override fun mapInvert(input: FormatDateResponse): FormatModel {
                return FormatModel(
                    0L,
                    typeFormat = input.typeFormat ?: 0,
                    dateFormat = input.dateFormat ?: 0,
                    timeFormat = input.timeFormat ?: 0
                )
            }

        }

        /**
         * Converts assistance-provider data. The Assistence and AssitanceModel spellings are the
         * real identifiers, and callers must use them as written.
         */
        val Assistence = object : Mapper<AssitanceModel, AssistanceDateResponse> {
            override fun map(input: AssitanceModel): AssistanceDateResponse {
                return AssistanceDateResponse(
                    input.assistanceID,
                    input.name,
                    input.logo,
                    input.background,
                    input.helpCallNumber
                )
            }

            // The response property is helpCallMisdn, but it lands in the model's helpCallNumber.
            // In the other direction, map passes helpCallNumber positionally as the fifth response
            // argument. A null id becomes 0, and each null string becomes an empty string.
            override fun mapInvert(input: AssistanceDateResponse): AssitanceModel {
                return AssitanceModel(
                    0L,
                    assistanceID = input.assistanceID ?: 0,
                    name = input.name ?: "",
                    logo = input.logo ?: "",
                    background = input.background ?: "",
                    helpCallNumber = input.helpCallMisdn ?: ""
                )
            }

        }

        /**
         * MailModel is built without a leading 0L argument, unlike FormatModel and AssitanceModel.
         * Each null flag becomes false.
         */
        val Mail = object : Mapper<MailModel, MailResponse> {
            override fun map(input: MailModel): MailResponse {
                return MailResponse(
                    input.monthlyReport,
                    input.newsletter
                )
            }

            override fun mapInvert(input: MailResponse): MailModel {
                return MailModel(
                    monthlyReport = input.monthlyReport ?: false,
                    newsletter = input.newsletter ?: false
                )
            }

        }

        /**
         * Like Mail, each null audio flag becomes false and no leading 0L is passed.
         */
        val Audio = object : Mapper<AudioModel, AudioResponse> {
            override fun map(input: AudioModel): AudioResponse {
                return AudioResponse(
                    input.countDown,
                    input.startingTrip,
                    input.tripFinished
                )
            }

            override fun mapInvert(input: AudioResponse): AudioModel {
                return AudioModel(
                    countDown = input.countDown ?: false,
                    startingTrip = input.startingTrip ?: false,
                    tripFinished = input.tripFinished ?: false
                )
            }

        }

        /**
         * map passes the seven flags positionally in the order funFacts, challenges, metrics,
         * specialOffers, rewards, pitStop, tripSummary.
         */
        val Display = object : Mapper<DisplayModel, DisplayResponse> {
            override fun map(input: DisplayModel): DisplayResponse {
                return DisplayResponse(
                    input.funFacts,
                    input.challenges,
                    input.metrics,
                    input.specialOffers,
                    input.rewards,
                    input.pitStop,
                    input.tripSummary
                )
            }

            // The response property is spelled funfacts in lowercase, unlike the model's funFacts.
            // Every null flag becomes false.
            override fun mapInvert(input: DisplayResponse): DisplayModel {
                return DisplayModel(
                    funFacts = input.funfacts ?: false,
                    challenges = input.challenges ?: false,
                    metrics = input.metrics ?: false,
                    specialOffers = input.specialOffers ?: false,
                    rewards = input.rewards ?: false,
                    pitStop = input.pitStop ?: false,
                    tripSummary = input.tripSummary ?: false
                )
            }

        }

        /**
         * Two different classes are named BluetoothModel here. The unqualified one is the imported
         * Room entity, and the fully qualified one comes from the networking metrics package.
         */
        val Bluetooth = object : Mapper<BluetoothModel, com.telravio.dsnetworking.responses.metrics.BluetoothModel> {
            override fun map(input: BluetoothModel): com.telravio.dsnetworking.responses.metrics.BluetoothModel {
                val devices = arrayListOf<DeviceBluetooth>()
                // map is used only for its side effect of filling devices, and its returned list
                // is discarded. Each entity device is copied without its id, because
                // DeviceBluetooth is built without one.
                input.devices.map {
                    devices.add(
                        DeviceBluetooth(
                            type = it.type,
                            name = it.name,
                            mac = it.mac,
                            selected = it.selected,
                            macBT = it.macBT
                        )
                    )
                }
                return com.telravio.dsnetworking.responses.metrics.BluetoothModel(
                    input.enabled,
                    input.paired,
                    devices
                )
            }

            // Rebuilds the entity from the response. A null device list gives an empty devices
            // list, and the enabled and paired flags go through the same null-to-false rule.
            override fun mapInvert(input: com.telravio.dsnetworking.responses.metrics.BluetoothModel): BluetoothModel {
                val devices = arrayListOf<DeviceBTModel>()
                // Local device ids follow the order of the response list
                var index = 0L
                input.devices?.map {
                    devices.add(
                        DeviceBTModel(
                            id = index,
                            type = it.type,
                            name = it.name,
                            mac = it.mac,
                            selected = it.selected ?: false,
                            macBT = it.macBT
                        )
                    )
                    // The counter advances after each add, so a response with three devices
                    // produces ids 0, 1 and 2.
                    index++
                }
                // enabled and paired are read from the response's isEnabled and isPaired, each
                // turned to false when null.
                return BluetoothModel(
                    enabled = input.isEnabled ?: false,
                    paired = input.isPaired ?: false,
                    devices = devices
                )
            }

        }

        /**
         * Nests the Bluetooth mapper inside the phone mapper, so a device list travels along with
         * the phone flags in both directions.
         */
        val Phone = object : Mapper<PhoneModel, PhoneResponse> {
            override fun map(input: PhoneModel): PhoneResponse {
                return PhoneResponse(
                    input.location,
                    input.realTime,
                    Bluetooth.map(input.bluetooth),
                    input.allowsAutomaticStartHighPrecision,
                    input.automaticStart
                )
            }

            override fun mapInvert(input: PhoneResponse): PhoneModel {
                return PhoneModel(
                    0L,
                    location = input.location ?: false,
                    realTime = input.realTime ?: false,
                    bluetooth = Bluetooth.mapInvert(input.bluetooth
                        ?: com.telravio.dsnetworking.responses.metrics.BluetoothModel(
                            devices = arrayListOf()
                        )),
                    allowsAutomaticStartHighPrecision = input.allowsAutomaticStartHighPrecision
                        ?: false,
                    automaticStart = input.automaticStart ?: false
                )
            }

        }

        /**
         * Combines Display, Mail and Audio into one object. map calls the three leaf mappers in
         * that order, which matches the NotificationsResponse argument order.
         */
        val Notification = object : Mapper<NotificationModel, NotificationsResponse> {
            override fun map(input: NotificationModel): NotificationsResponse {
                return NotificationsResponse(
                    Display.map(input.display),
                    Mail.map(input.mail),
                    Audio.map(input.audio)
                )
            }

            override fun mapInvert(input: NotificationsResponse): NotificationModel {
                return NotificationModel(
                    0L,
                    display = Display.mapInvert(input.display ?: DisplayResponse()),
                    mail = Mail.mapInvert(input.mail ?: MailResponse()),
                    audio = Audio.mapInvert(input.audio ?: AudioResponse())
                )
            }

        }

        /**
         * map does not use the Format mapper. It builds the FormatDateResponse from the model's
         * three flat fields, putting phoneDateFormat in the typeFormat position.
         */
        val UserGeneralSetting = object : Mapper<GeneralSettingsModel, UserSettingResponse> {
            override fun map(input: GeneralSettingsModel): UserSettingResponse {
                return UserSettingResponse(
                    input.unitSystem,
                    input.language,
                    input.mapType,
                    Assistence.map(input.assistance),
                    FormatDateResponse(input.phoneDateFormat, input.dateFormat, input.timeFormat)
                )
            }

            // The response names differ from the model: units, map, lang and assitance. assitance
            // and format are read without null checks, so they are non-null in
            // UserSettingResponse, and only their inner fields default to 0.
            override fun mapInvert(input: UserSettingResponse): GeneralSettingsModel {
                return GeneralSettingsModel(
                    unitSystem = input.units ?: 0,
                    mapType = input.map ?: 0,
                    assistance = Assistence.mapInvert(input.assitance),
                    phoneDateFormat = input.format.typeFormat ?: 0,
                    dateFormat = input.format.dateFormat ?: 0,
                    timeFormat = input.format.timeFormat ?: 0,
                    language = input.lang ?: 0
                )
            }

        }

        /**
         * Top-level mapper for the whole settings tree. map hands each branch to Phone,
         * Notification and UserGeneralSetting in turn.
         */
        val UserSettings = object : Mapper<SettingsModel, SettingsDataResponse> {
            override fun map(input: SettingsModel): SettingsDataResponse {
                return SettingsDataResponse(
                    Phone.map(input.phone),
                    Notification.map(input.notification),
                    UserGeneralSetting.map(input.user)
                )
            }

            // Each missing branch gets a fallback before delegating. The phone fallback carries an
            // empty networking BluetoothModel, and the user fallback carries empty assistance and
            // format objects because UserSettingResponse requires them. For example, a response
            // with only phone set still yields a full SettingsModel, with notification flags false
            // and user numbers 0.
            override fun mapInvert(input: SettingsDataResponse): SettingsModel {
                return SettingsModel(
                    0L,
                    phone = Phone.mapInvert(
                        input.phone ?: PhoneResponse(
                            bluetooth = com.telravio.dsnetworking.responses.metrics.BluetoothModel()
                        )
                    ),
                    notification = Notification.mapInvert(
                        input.notification ?: NotificationsResponse()
                    ),
                    user = UserGeneralSetting.mapInvert(
                        input.user ?: UserSettingResponse(
                            assitance = AssistanceDateResponse(),
                            format = FormatDateResponse()
                        )
                    )
                )
            }

        }

        /**
         * Does the reverse of makeGeneralSettingsRequest's field pairing. It reduces the
         * assistance object to its assistanceID, sends format.typeFormat to phoneDateFormat, and
         * passes nulls through instead of defaulting them.
         */
        fun makeDSGeneralSettingRequest(input: UserSettingResponse) =
            DSGeneralSettingsRequest(
                unitSystem = input.units,
                mapType = input.map,
                assistance = input.assitance.assistanceID,
                dateFormat = input.format.dateFormat,
                phoneDateFormat = input.format.typeFormat,
                timeFormat = input.format.timeFormat,
                language = input.lang
            )

        /**
         * The networking request starts with an empty mutable list, so the accepted ids must be
         * appended after construction.
         */
        fun makeAcceptTermsAndConditionsRequest(request: DsAcceptTermsAndConditionsRequest, token: String) : AcceptTermsAndConditionsRequest {
            val requestDs = AcceptTermsAndConditionsRequest(
                acceptedTermsAndConditions = mutableListOf(),
                token = token
            )
            // Ids are appended in item order, and duplicates are kept. With no items, the request
            // is sent with an empty acceptedTermsAndConditions list and the token.
            request.termsAndConditionsItems.forEach {
                requestDs.acceptedTermsAndConditions.add(it.id)
            }

            return requestDs
        }

    }
}
