package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Marks this app as a data collector (com.raltatia.IS_DATA_COLLECTOR) for the collector election. */
class DataCollectorReceiver : BroadcastReceiver() {
    /**
     * Receiving does nothing; only the receiver being present marks the app.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
