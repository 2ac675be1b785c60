/*
 * Tests the login screen and what follows it: signing in through the splash to the listing, the
 * done key with a server typed after "@@" in the email field, the dialogs for a wrong password, a
 * refused connection and an empty 2xx answer, the stored user signed in again on a new start, the
 * forgot-password and help dialogs, and the orientation button. Each test starts from Host.launch,
 * whose launcher screen starts the login screen, and reads the latest dialog only while it shows.
 * Network failures come from a local HttpServer, an unreachable address or a replaced
 * ProxySelector, each undone in finally so later tests get the default network.
 */
package com.solrira.boxoffice

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrira.boxoffice.login.LogoActivity
import com.solrira.boxoffice.main.MainManager
import com.sun.net.httpserver.HttpServer
import com.syvidex.shop.common.branding.BrandingManager
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun signInOpensSplashThenListing() {
        val splash = Host.signIn()
        assertEquals(LogoActivity::class.java, splash.javaClass)
        // The splash finishes by itself; waitFor moves the looper clock until it does.
        Host.waitFor { splash.isFinishing }
        assertEquals(EventListingActivity::class.java, Host.next(splash).javaClass)
    }

    @Test
    fun doneKeySignsInAgainstTypedServerAndKeepsItForLaterCalls() {
        // The stand-in under another name than the default server, so the typed one can be told apart.
        val server = Host.server.replace("127.0.0.1", "localhost")
        // launch starts the launcher screen, and next starts the login screen it opened.
        val login = Host.next(Host.launch())
        login.findViewById<EditText>(R.id.email_field).setText("${Host.EMAIL}@@$server")
        // The done key on the password field submits as the button would.
        login.findViewById<EditText>(R.id.pass_field).apply { setText(Host.PASSWORD) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Host.waitFor { shadowOf(login).peekNextStartedActivity() != null }

        // The stored server is the localhost form, not the default one, and is marked as changed.
        val user = App.instance.mainManager.userManager.currentlySignedInUser()
        assertEquals(server, user.server)
        assertTrue(user.isServerModified)
        val splash = Host.next(login)
        Host.waitFor { splash.isFinishing }
        val listing = Host.next(splash)
        // The listing filling in with events shows its later calls reach the typed server.
        Host.waitFor { "Winter Jazz Night" in texts(listing.window.decorView) }
    }

    @Test
    fun loginErrorsShowTheirDialogsAndEmptyFieldSendsNothing() {
        val login = Host.next(Host.launch())
        val email = login.findViewById<EditText>(R.id.email_field)
        val pass = login.findViewById<EditText>(R.id.pass_field)
        val button = login.findViewById<View>(R.id.login_button)

        // With the password empty the click sends nothing: no dialog appears and the button stays
        // enabled.
        email.setText(Host.EMAIL)
        button.performClick()
        assertTrue(button.isEnabled)
        assertNull(dialog())

        pass.setText("wrong-password")
        button.performClick()
        // A wrong password brings the invalid-details dialog and clears the password field.
        Host.waitFor { message() == login.getString(R.string.login_details_were_invalid_connected) }
        assertEquals("", pass.text.toString())
        assertTrue(button.isEnabled)

        // A server that refuses the connection brings the dialog asking for a connection instead.
        email.setText("${Host.EMAIL}@@http://127.0.0.1:9/")
        pass.setText(Host.PASSWORD)
        button.performClick()
        Host.waitFor { message() == login.getString(R.string.login_internet_connection_needed) }

        // A server that answers the login with 2xx and no body.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 tells HttpServer to send the 204 with no body.
        empty.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        empty.start()
        try {
            email.setText("${Host.EMAIL}@@http://127.0.0.1:${empty.address.port}/")
            button.performClick()
            Host.waitFor { message() == login.getString(R.string.there_was_a_problem) }
            assertTrue(button.isEnabled)
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            empty.stop(0)
        }
    }

    @Test
    fun nextStartSignsTheStoredUserInWithItsBranding() {
        val splash = Host.signIn()
        Host.waitFor { splash.isFinishing }
        // A new start of the app's process keeps only what was stored.
        App.instance.mainManager = MainManager()
        App.instance.branding = BrandingManager()

        val start = Host.launch()
        val gradient = start.findViewById<View>(R.id.background).background as GradientDrawable
        // The stored branding's gradient shows on the first screen without a new sign-in.
        assertArrayEquals(intArrayOf(Color.parseColor("#01161E"), Color.parseColor("#124559")), gradient.colors)
        // The first screen finishes itself and opens the listing, skipping the login screen.
        Host.waitFor { start.isFinishing }
        assertEquals(EventListingActivity::class.java, Host.next(start).javaClass)
    }

    @Test
    fun forgotPasswordAnswersSentNotInSystemAndNoConnection() {
        val login = Host.next(Host.launch())
        // With a null email the dialog already showing is confirmed again, without opening the
        // prompt or typing.
        fun send(email: String?, answer: Int) {
            if (email != null) {
                login.findViewById<View>(R.id.forgotPasswordButton).performClick()
                assertEquals(login.getString(R.string.enter_email_to_reset_password), message())
                field().setText(email)
            }
            dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Host.waitFor { message() == login.getString(answer) }
        }
        send(Host.EMAIL, R.string.reset_password_email_sent)
        send("nobody@harbourarts.test", R.string.reset_password_email_not_in_system)
        // After an unknown email the positive button reads try again; confirming it reopens the
        // prompt with the typed email kept.
        assertEquals(login.getString(R.string.try_again), dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text)
        send(null, R.string.enter_email_to_reset_password)
        assertEquals("nobody@harbourarts.test", field().text.toString())

        // No connection: the network sends everything to a closed port.
        val network = ProxySelector.getDefault()
        // Every connection is routed through a proxy nobody answers on, so the reset request
        // cannot be sent.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        try {
            send(null, R.string.reset_password_no_connection)
        } finally {
            ProxySelector.setDefault(network)
        }
        send(null, R.string.enter_email_to_reset_password)
        assertEquals("nobody@harbourarts.test", field().text.toString())
    }

    @Test
    fun helpShowsTheHelpDialog() {
        val login = Host.next(Host.launch())
        login.findViewById<View>(R.id.needHelpButton).performClick()
        assertEquals(login.getString(R.string.login_help_message), message())
    }

    @Test
    fun orientationButtonOnlyWhereBothFitAndItsChoiceIsKept() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Both orientations are supported but the default qualifiers leave the button hidden.
        packages.setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, true)
        packages.setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true)
        assertFalse(Host.next(Host.launch()).findViewById<View>(R.id.screenOrientationButton).isShown)

        // With these qualifiers the button shows, and the login screen starts in portrait.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp")
        val login = Host.next(Host.launch())
        val button = login.findViewById<View>(R.id.screenOrientationButton)
        assertTrue(button.isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.requestedOrientation)
        button.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.requestedOrientation)
        // A fresh launch also comes up in landscape, so the choice is stored, and a second click
        // turns it back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Host.launch().requestedOrientation)
        button.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.requestedOrientation)
    }

    /**
     * Null when the latest dialog is not an AlertDialog or has been dismissed.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * single() fails the test unless the showing dialog holds exactly one EditText.
     */
    private fun field(): EditText = views(dialog()!!.window!!.decorView).filterIsInstance<EditText>().single()

    private fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
