package com.solrira.boxoffice

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: Robolectric creates App as Android would, the launcher activity is
 * started, and the screen it ends on is printed (its activity and visible texts).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        var activity = Host.launch()
        ShadowLooper.idleMainLooper()
        while (activity.isFinishing) {
            activity = Host.start(shadowOf(activity).nextStartedActivity ?: break)
        }
        println("Screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is EditText) println("  [field] " + (view.text.ifEmpty { view.hint ?: "" }))
        else if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
