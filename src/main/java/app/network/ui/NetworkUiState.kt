/*
 * Holds network details for a UI and carries them through a Parcel. writeToParcel writes int, enum
 * name, int, string, string, and createFromParcel reads them back in that same order, so a change
 * on one side needs the same change on the other.
 */
package app.network.ui

import android.os.Parcel
import android.os.Parcelable

data class NetworkUiState(
  var networkTypeInt: Int = -1,
  private var networkConnectionType: NetworkConnectionType = NetworkConnectionType.NONE,
  var networkConnectionTypeInt: Int = -1,
  var wifiSsid: String = "",
  var networkName: String = ""
) : Parcelable {
  fun setNetworkConnectionType(networkConnectionType: NetworkConnectionType) {
    this.networkConnectionType = networkConnectionType
  }

  /**
   * Read-only view of the private field; setNetworkConnectionType is the only way to change it.
   */
  val connectionType: NetworkConnectionType get() = networkConnectionType

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(networkTypeInt)
    // Stored by name, so reordering the enum is harmless but renaming a constant breaks reading
    // older parcels.
    parcel.writeString(networkConnectionType.name)
    parcel.writeInt(networkConnectionTypeInt)
    parcel.writeString(wifiSsid)
    parcel.writeString(networkName)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = NetworkUiStateCreator()
  }

  class NetworkUiStateCreator : Parcelable.Creator<NetworkUiState> {
    override fun createFromParcel(parcel: Parcel) = NetworkUiState(
        parcel.readInt(),
        NetworkConnectionType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun newArray(size: Int): Array<NetworkUiState?> = arrayOfNulls(size)
  }
}
