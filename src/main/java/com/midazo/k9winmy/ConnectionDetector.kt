/*
 * Reports whether the device's active network is connected; when there is no active network at
 * all, the answer is false.
 */
package com.midazo.k9winmy

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector {
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
