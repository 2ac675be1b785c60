/*
 * Reports whether the default Bluetooth adapter is switched on, and answers false on a device
 * without one.
 */
package com.solrira.boxoffice.common

import android.bluetooth.BluetoothAdapter

class BluetoothHelper {
    companion object {
        fun isEnabled(): Boolean {

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
            return bluetoothAdapter.isEnabled
        }
    }
}
