package com.raltabex.enums

/**
 * Status en base al envio del frame al servidor
 */
enum class FrameStatus(value: Int) {

    /**
     * The Int is a constructor parameter only, not a property, so it cannot be read.
     */
    FRAME_PENDING(0),
    FRAME_SENDED(1)

}
