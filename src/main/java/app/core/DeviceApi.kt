package app.core

import android.os.Build

/** The device's make and model, as the system build reports them. */
class DeviceApi {
    fun model(): String = Build.MODEL

    fun manufacturer(): String = Build.MANUFACTURER

    companion object {
        private val instance = DeviceApi()

        @JvmStatic
        fun getInstance() = instance
    }
}
