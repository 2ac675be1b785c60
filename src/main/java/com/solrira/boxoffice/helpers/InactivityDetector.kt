/*
 * Counts seconds without user interaction, using a Handler that reschedules itself every 1000 ms
 * from onStart until onStop. onUserInteraction resets the count, and once the count exceeds the
 * limit, onInactivity asks the main manager to handle kiosk inactivity for the activity if it
 * still exists.
 */
package com.solrira.boxoffice.helpers

import android.app.Activity
import android.os.Handler
import com.solrira.boxoffice.App
import java.lang.ref.WeakReference

class InactivityDetector(activityStrong: Activity) {
    var context = WeakReference(activityStrong)
    var inactivitySecondsCounter = 0
    var maxInactivitySeconds = 25
    var handler: Handler? = null

    fun onStart() {
        inactivitySecondsCounter = 0
        handler = Handler()
        secondPassed()

    }

    private fun secondPassed() {
        inactivitySecondsCounter += 1

        checkInactivity()

        handler?.postDelayed({ secondPassed() }, 1000)
    }

    private fun checkInactivity() {
        // The check is strictly greater than: with the limit 25 it first fires on tick 26, about
        // 25 s after onStart because the first tick runs at once, then fires every second until an
        // interaction resets the counter.
        if (inactivitySecondsCounter > maxInactivitySeconds) {
            onInactivity()
        }
    }

    var onInactivity: () -> Unit = {
        context.get()?.let {
            if(App.instance.mainManager.kioskMode) {
                App.instance.mainManager.kioskInactivityDetected(it)
            }
        }
    }


    fun onUserInteraction() {
        inactivitySecondsCounter = 0
    }

    fun onStop() {
        handler?.removeCallbacksAndMessages(null)
    }
}
