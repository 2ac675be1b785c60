package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The host's part, as Android does it: the content providers the manifest declares, the launcher
 * intent, and activities started from intents.
 */
object Host {

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).create()
        // Android goes straight to onDestroy for an activity that finishes in onCreate.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }
}
