package app.core

import android.os.Build

/** The device's Android version, for the calls that need a newer one. */
class SdkVersion {
    fun isAtLeastKitKat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    fun isAtLeastLollipop() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    fun isAtLeastOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
