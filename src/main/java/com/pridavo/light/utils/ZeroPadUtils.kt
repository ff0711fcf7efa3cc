package com.pridavo.light.utils

object ZeroPadUtils {
    // Left-pads num with zeros to the given width
    @JvmStatic
    fun padNumber(num: Int, digits: Int): String {
        // padNumber(7, 2) gives "07"; longer numbers are never cut, so (123, 2) gives "123".
        return String.format("%0" + digits + "d", num)
    }
}
