package com.raltabex.enums

/**
 * Type Trip
 */
enum class DSTypeTrip(val value: Int) {

    /**
     * -1 marks no trip, so 0 is a real value: a manual trip.
     */
    DS_TRIP_STATUS_NONE(-1),
    DS_MANUAL_TRIP(0), ///< Iniciado por el usuario
    DS_AUTOMATIC_BT_TRIP(1), ///< Inicia por ser detectado que se va a iniciar un viaje y el evento es emitido por el dispositivo bluetooth asociado
    DS_AUTOMATIC_MOOTION_FOREGROUND_TRIP(2), ///< Inicia por ser detectado que se va a iniciar un viaje y el evento es emitido por el sensor de movimiento en foreground
    DS_AUTOMATIC_MOOTION_BACKGROUND_TRIP(3), ///< Inicia por ser detectado que se va a iniciar un viaje y el evento es emitido por el sensor de movimiento y en background
    DS_AUTOMATIC_VIT_TRIP(4); ///< Inicia por ser detectado que se va a iniciar un viaje y el evento es emitido por el sensor de vibraciones

    companion object {
        /**
         * Returns null for any raw value outside -1..4, such as 5.
         */
        operator fun invoke(rawValue: Int) = values().find { it.value == rawValue }
    }

}
