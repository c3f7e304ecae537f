/*
 * onActive registers for connectivity broadcasts and calls update once, each broadcast calls
 * update again, and onInactive unregisters. update builds a fresh NetworkUiState every time, so
 * any field a path does not set keeps NetworkUiState's default instead of a stale value from an
 * earlier network. A missing or disconnected network publishes that bare state.
 */
package app.network.monitor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.core.DeviceApi
import app.core.network.NrStateMatcher
import app.network.ui.NetworkConnectionType
import app.network.ui.NetworkUiState
import app.permissions.RuntimePermissions

/**
 * The connection the phone uses for data, reported again on each connectivity change while
 * observed. The radio type (and 5G on an LTE anchor) is read only with the phone-state
 * permission; the Wi-Fi name only with the location permission.
 */
@Suppress("DEPRECATION")
class NetworkStateLiveData(
    private val context: Context,
    private val telephonyManager: TelephonyManager?,
    private val connectivityManager: ConnectivityManager?,
    private val wifiManager: WifiManager?,
    private val nrStateMatcher: NrStateMatcher,
    private val deviceApi: DeviceApi,
    initialState: NetworkUiState,
    private val permissionChecker: RuntimePermissions
) : LiveData<NetworkUiState>(initialState) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = update()
    }

    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        update()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    @SuppressLint("MissingPermission")
    fun update() {
        // The managers are nullable; with no ConnectivityManager the info is null and the bare
        // state is published.
        val info = connectivityManager?.activeNetworkInfo
        val state = NetworkUiState()
        if (info == null || !info.isConnected) {
            value = state
            return
        }
        state.networkConnectionTypeInt = info.type
        // Every type other than Wi-Fi, Ethernet included, takes the MOBILE branch.
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            state.setNetworkConnectionType(NetworkConnectionType.WIFI)
            val ssid = if (permissionChecker.hasFineLocationPermission()) wifiManager?.connectionInfo?.ssid else null
            // The unknown-SSID placeholder becomes "" and the surrounding quotes are stripped, so
            // "\"Home\"" is stored as Home.
            state.wifiSsid = ssid?.takeUnless { it == WifiManager.UNKNOWN_SSID }?.trim('"') ?: ""
            state.networkName = state.wifiSsid
        } else {
            state.setNetworkConnectionType(NetworkConnectionType.MOBILE)
            state.networkName = telephonyManager?.networkOperatorName ?: ""
            if (telephonyManager != null && permissionChecker.hasPhoneStatePermission()) {
                // dataNetworkType exists only from Android N, so older versions read networkType.
                state.networkTypeInt = if (deviceApi.sdkVersion >= Build.VERSION_CODES.N) telephonyManager.dataNetworkType else telephonyManager.networkType
                // The radio type alone reads LTE in this case, so the service state decides
                // whether it is reported as NR instead.
                if (state.networkTypeInt == TelephonyManager.NETWORK_TYPE_LTE &&
                    nrStateMatcher.isNrConnected(telephonyManager.serviceState)) {
                    state.networkTypeInt = TelephonyManager.NETWORK_TYPE_NR
                }
            }
        }
        value = state
    }
}
