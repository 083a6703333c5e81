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

        // Consistent with equals: built only from mac and name, ignoring case
        override fun hashCode(): Int {
                return 31 * caseInsensitiveHash(mac) + caseInsensitiveHash(name)
        }

        private fun caseInsensitiveHash(s: String): Int {
                var h = 0
                for (c in s) h = 31 * h + Character.toLowerCase(Character.toUpperCase(c)).hashCode()
                return h
        }

        enum class BTType{
                VIT,
                PAIR
        }
}
