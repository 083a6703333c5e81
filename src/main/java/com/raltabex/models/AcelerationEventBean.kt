package com.raltabex.models

import com.raltabex.utils.Json
import kotlin.math.pow

/**
 * Clase de utilidad para el transporte de datos de aceleración y rotación.
 *
 * @property positionX Suma de la aceleración de X
 * @property positionY Suma de la aceleración de Y
 * @property positionZ Suma de la aceleración de Z
 * @property positionX1 Suma de la aceleración de rotarción en X
 * @property positionY1 Suma de la aceleración de rotarción en Y
 * @property positionZ1 Suma de la aceleración de rotarción Z
 * @property size Cantidad de muestreos que se tomaron
 * @property azimuth Azimut
 * @property pitch Inclinación (pitch)
 * @property roll Inclinación (roll)
 */
class AcelerationEventBean(
    val positionX: Float,
    val positionY: Float,
    val positionZ: Float,
    val positionX1: Float,
    val positionY1: Float,
    val positionZ1: Float,
    val size: Int,
    val azimuth: Float,
    val pitch: Float,
    val roll: Float
) {

    /**
     * Constante 2^28.
     */
    private val ACCELERATION_TRANFORM = (2.toDouble().pow(28.toDouble()))

    /**
     * Este método es el encargado de generar el Json correspondiente a las muestras recogidas de aceleración y giro.
     *
     * Los valores de los ejes se dividen entre la cantidad de muestreos; si un valor no es un número (NaN),
     * se manda un 0 sobre el eje. Propiedades del Json:
     * 1. x -> datos de aceleración en X
     * 2. y -> datos de aceleración en Y
     * 3. z -> datos de aceleración en Z
     * 4. x1 -> datos del giróscopo en X
     * 5. y1 -> datos del giróscopo en Y
     * 6. z1 -> datos del giróscopo en Z
     * 7. az -> azimut
     * 8. rl -> roll
     * 9. pi -> pitch
     *
     * @return Json con la información de aceleración existente.
     */
    fun toJson(): Json {

        // Each axis sum is averaged over size samples, so positionX 12 with size 4 sends x as 3.0.
        // When size is 0 and the sum is also 0, the division gives NaN and 0 is sent instead.
        // Azimuth, roll and pitch are sent as they are, without dividing. Receivers read these
        // exact short keys, so renaming one changes the payload.
        return Json {

            "x" to
                if (!(positionX.isNaN()|| (positionX/size).isNaN())) (positionX/size).toDouble() else 0f
            "y" to
                if (!(positionY.isNaN() || (positionY/size).isNaN())) (positionY/size).toDouble() else 0f
            "z" to
                if (!(positionZ.isNaN() || (positionZ/size).isNaN())) (positionZ/size).toDouble() else 0f
            "x1" to
                if (!(positionX1.isNaN() || (positionX1/size).isNaN())) (positionX1/size).toDouble() else 0f
            "y1" to
                if (!(positionY1.isNaN() || (positionY1/size).isNaN())) (positionY1/size).toDouble() else 0f
            "z1" to
                if (!(positionZ1.isNaN() || (positionZ1/size).isNaN())) (positionZ1/size).toDouble() else 0f
            "az" to
                if (!azimuth.isNaN()) azimuth.toDouble() else 0f
            "rl" to
                if (!roll.isNaN()) roll.toDouble() else 0f
            "pi" to
                if (!pitch.isNaN()) pitch.toDouble() else 0f
        }

    }
}
