package com.telravio.dsnetworking.utils

const val ACTION_LOGIN = "/account/Login"

const val ACTION_SETTINGS = "/config/Settings"

const val ACTION_NOTIFICATION_SETTINGS = "/config/NotificationSettings"

const val ACTION_USER_ADDRESS = "/config/UserAddress"

const val ACTION_VIT = "/config/Vit"

const val ACTION_GENERAL_SETTINGS = "/config/GeneralSettings"

const val ACTION_REGISTRATION = "/account/Registration"

const val ACTION_ANONIMOUS = "/account/AnonymousAccess"

const val ACTION_B2B_REGISTRATION_LOGIN = "/account/CoreUserRegistration"

const val ACTION_COMMON_STATES = "/Common/States"

const val ACTION_COMMON_STATES_COUNTRY_ID = "/Common/States/CountryId"

const val ACTION_THIRD_PARTY_ACCESS = "/account/ThirdPartyAccess"

const val ACTION_FORGOTTEN_PASSWORD = "/account/ForgottenPassword"

const val ACTION_DELETE_USER = "/account/Delete"

const val ACTION_PHONE_SETTINGS = "/config/PhoneSettings"

const val ACTION_COMMON_COUNTRIES = "/Common/Countries"

const val ACTION_ASSISTANCE = "/config/Assistance/Get"

const val ACTION_PROFILE = "/config/UserProfile"

const val ACTION_UPLOAD_IMAGE = "/config/Profile/UploadImage"

const val ACTION_SMARTMILES_MEMBERSHIPTYPES = "/SmartMiles/MembershipTypes"

const val ACTION_SMARTMILES_HOWTO = "/SmartMiles/HowToObtain"

const val ACTION_SMARTMILES_CERTIFICATE = "/SmartMiles/Certificate"

/**
 * The trailing slash means an identifier is appended directly, so appending "7" gives
 * "/SmartMiles/UserHistory/7". Adding another slash would produce a double slash.
 */
const val ACTION_SMARTMILES_USER_HISTORY = "/SmartMiles/UserHistory/"

const val ACTION_TRIPS_DAILY_MAPS = "/Trips/DailyMaps"

const val ACTION_TRIPS_COUNTER = "/Trips/ValidTripCounter"

const val ACTION_TRIPS_LAST = "/Trips/Last"

const val ACTION_TRIPS_DETAILS = "/Trips/Details"

const val ACTION_TRIPS_DETAIL_BY_ORIGINAL = "/Trips/DetailsByOriginalTripId"

const val ACTION_TRIPS_UNSEEN_TRIPS_IDS = "/Trips/UnSeenTripsIds"

const val ACTION_TRIPS_DISCREPANCY = "/Trips/Discrepancy"

const val ACTION_TRIPS_MONTHLY_LIST_BY_APK = "/Trips/MonthlyListByApk"



/**
 * The name does not mirror the path "/Trips/GetDriverKm", so go by the string value when matching
 * server routes.
 */
const val ACTION_TRIPS_MONTHLY_LIST_PAYD = "/Trips/GetDriverKm"

/**
 * Ends in a slash like ACTION_SMARTMILES_USER_HISTORY, so appending "42" yields
 * "/Vehicles/FindMyCar/42".
 */
const val ACTION_VEHICLES_FIND_MY_CAR = "/Vehicles/FindMyCar/"

const val ACTION_TRIPS_MARK_ALL_MONTH_AS_SEEN = "/Trips/MarkAllMonthAsSeen"

const val ACTION_INSIGHT_VOTE = "/Insight/Vote"

const val ACTION_COMMON_USER_CHALLENGES = "/Common/UserChallenges"

const val ACTION_LOG_ERROR = "/Logs/Error"

const val ACTION_COMMON_VALIDATE_USER_CHALLENGE = "/Common/ValidateUserByApk"

const val ACTION_COMMON_CHALLENGE = "/Common/ChallengeByApk"

const val ACTION_CHALLENGE_PAYD = "/Common/HomeByApk"

const val ACTION_CHALLENGE_ADDUSER = "/Challenges/AddUser"

const val ACTION_CHALLENGE_UNLOCK = "/Challenges/Unlock"

const val ACTION_MAPFRE_VALIDATE_USER_AUTOWIN = "/Mapfre/ValidateUserAutoWin"

const val ACTION_CHALLENGE_LIST = "/Challenges/List"

const val ACTION_COLLECTIVES_SET_DEFAULT_REGISTRATION_COUNTRY = "/Collectives/SetDefaultRegistrationCountry"

const val ACTION_COLLECTIVES_GET_GROUPS = "/Collectives/GetGroups"

const val ACTION_COLLECTIVES_SET_TEMP_COUNTRY = "/Collectives/SetTempCountry"

const val ACTION_COLLECTIVES_VALIDATE_GROUP = "/Collectives/ValidateGroup"

const val ACTION_COLLECTIVES_SET_TEMP_COUNTRY_ID = "/Collectives/SetTempCountryById"

const val ACTION_COLLECTIVES_VALIDATE_USER = "/Collectives/ValidateUser"

const val ACTION_COLLECTIVES_ADD_USER_TO_DEFAULT_COUNTRY = "/Collectives/AddUserToDefaultCountry"

const val ACTION_COLLECTIVES_REMOVE_USER = "/Collectives/RemoveUser"

const val ACTION_AGREEMENTS_ACEEPTANCE =  "/account/DriverAgreementsAcceptance"

const val ACTION_ACCEPT_TERMS_AND_CONDITIONS = "/config/AcceptTnC"

const val ACTION_GET_TERMS_AND_CONDITIONS = "/config/GetTnC"

/**
 * This is plain message text, not an endpoint path like the surrounding ACTION_ entries.
 */
const val MSG_NOT_RED = "Unable to resolve host"

const val ACTION_MISSIONS_ADD_USER_TO_MISSION = "/Missions/AddUser"

/**
 * This path and the next two Missions paths end in a slash, unlike ACTION_MISSIONS_DETAILS. Append
 * any following segment without a leading slash.
 */
const val ACTION_MISSIONS_GET_MISSIONS_LEVEL_HISTORY = "/Missions/GetLevelHistory/"

const val ACTION_MISSIONS_GET_ALL_MISSIONS_BY_APK = "/Missions/GetAllMissionsByApk/"

const val ACTION_MISSIONS_GET_CURRENT_MISSIONS_BY_APK = "/Missions/GetCurrentMissionsByApk/"

const val ACTION_MISSIONS_DETAILS = "/Missions/Details"

const val ACTION_METRICS_HOME = "/Metrics/Home"

const val ACTION_METRICS_SCORE_DETAIL = "/Metrics/ScoreDetail"

/**
 * From here on, the key names are plain val rather than const. They are read at runtime and cannot
 * be used where a compile-time constant is required, such as annotation arguments.
 */
val TRIP_ID = "tripId"

val DATE = "date"

val TRIP_DAY = "tripDay"

val TRIP_ORIGINAL = "originalTripId"

val USER_TIME_HOURS = "userTimeHours"

val TRIP_DATE = "tripDate"

/**
 * MESSAGE and SOURCE hold capitalized values, unlike the camelCase keys around them. Keep the
 * casing exactly as written.
 */
val MESSAGE = "Message"

val SOURCE = "Source"

val COUNTRY_CODE = "countryCode"

val COUNTRY_ID = "countryId"

val APK_KEY = "apkKey"

/**
 * Pre and production base addresses. Neither ends in a slash, because every ACTION_ path supplies
 * its own leading one.
 */
const val SERVER_PRE = "http://api-pre.example/api"

const val SERVER_PRO = "https://api.example/api"


val VERSION = "version"

/**
 * The value "apkid" differs in casing and form from APK_KEY's "apkKey", so the two keys are not
 * interchangeable.
 */
val APK_ID = "apkid"

val TOKEN = "token"

val MISSION_ID = "missionId"
