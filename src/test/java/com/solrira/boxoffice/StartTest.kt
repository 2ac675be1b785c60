/*
 * Checks that the launcher, with no stored user, starts the login screen and finishes itself. The
 * login screen must then show its button and both fields.
 */
package com.solrira.boxoffice

import android.view.View
import com.solrira.boxoffice.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherWithoutStoredUserEndsOnLoginScreen() {
        val launcher = Host.launch()
        // The launcher's intent is read from the shadow rather than followed, so its target class
        // can be checked first.
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(launcher.isFinishing)

        val login = Host.start(next)
        assertTrue(login.findViewById<View>(R.id.login_button).isShown)
        assertTrue(login.findViewById<View>(R.id.email_field).isShown)
        assertTrue(login.findViewById<View>(R.id.pass_field).isShown)
    }
}
