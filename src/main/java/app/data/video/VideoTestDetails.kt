/*
 * Carries a video's url, quality and platform name across processes as a Parcelable, writing and
 * reading the three nullable strings in one fixed order.
 */
package app.data.video

import android.os.Parcel
import android.os.Parcelable

/** The video a player in another process is asked to play. */
class VideoTestDetails() : Parcelable {
    var url: String? = null
    var quality: String? = null
    var platformName: String? = null

    /**
     * Must read in exactly the order writeToParcel writes, or url, quality and platform name would
     * land in the wrong fields.
     */
    private constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        quality = parcel.readString()
        platformName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(quality)
        parcel.writeString(platformName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoTestDetails> {
        override fun createFromParcel(parcel: Parcel) = VideoTestDetails(parcel)

        override fun newArray(size: Int) = arrayOfNulls<VideoTestDetails>(size)
    }
}
