/*
 * Forwards activity starts, stops and user interactions to an InactivityDetector, which is created
 * only while the main manager reports kiosk mode.
 */
package com.solrira.boxoffice.helpers

import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App

open class InactivityDetectingActivity : AppCompatActivity() {
    private var inactivityDetector: InactivityDetector? = null

    override fun onUserInteraction() {
        inactivityDetector?.onUserInteraction()
    }

    override fun onStart() {
        super.onStart()
        // Created on the first start that finds kiosk mode on, then reused; while it is null,
        // every forwarding call does nothing.
        if (App.instance.mainManager.kioskMode && inactivityDetector == null) {
            inactivityDetector = InactivityDetector(this)
        }
        inactivityDetector?.onStart()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onStop() {
        super.onStop()
        inactivityDetector?.onStop()
    }
}
