package com.telravio.dsnetworking.responses.metrics

data class DeviceBluetooth (
        val type:Int,
        val name:String,
        val mac:String,
        var selected:Boolean? = null,
        val macBT : String
){
        // Devices are equal when mac and name match, ignoring case
        override fun equals(other: Any?): Boolean {
                // type, selected and macBT are ignored here, so entries differing only in those
                // compare equal.
                return when (other) {
                        is DeviceBluetooth -> mac.equals(other.mac, true) && name.equals(other.name, true)
                        else -> false
                }
        }

        enum class BTType{
                VIT,
                PAIR
        }
}
