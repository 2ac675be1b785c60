/*
 * Drives the kiosk flow end to end under Robolectric: each test signs in through Host, turns kiosk
 * mode on from the settings screen, then checks the welcome screen, a cash sale with its receipt
 * and its return to the welcome screen, the idle reset of an unfinished order, and the password
 * dialog that leaves kiosk mode. The helpers chain screens by taking the intent each screen
 * started and starting it, so every step needs the tap before it to have started an activity.
 * Delays are tested by moving the main looper's clock with idle instead of waiting, and the state
 * checked lives on App.instance: mainManager.kioskMode and sharedData.basket.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.TicketSelectionTest.Companion.tap
import com.solrira.boxoffice.TicketSelectionTest.Companion.waitForSync
import com.solrira.boxoffice.api.BasketResponse
import com.solrira.boxoffice.kiosk.KioskMainActivity
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import com.solrira.boxoffice.settings.SettingsActivity
import com.solrira.boxoffice.settings.SettingsFragment
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubs.printer.ReceiptPrinter

@RunWith(RobolectricTestRunner::class)
class KioskTest {

    @Test
    fun settingsStartKioskWelcomeWhoseRequestsSayKioskAndBackStays() {
        val kiosk = startKiosk()
        val gradient = kiosk.findViewById<View>(R.id.background).background as GradientDrawable
        assertArrayEquals(intArrayOf(Color.parseColor("#01161E"), Color.parseColor("#124559")), gradient.colors)
        // The logo is set only some time after the screen starts, so the looper runs until the
        // image view has a drawable.
        Host.waitFor { kiosk.findViewById<ImageView>(R.id.logo).drawable != null }
        assertEquals(kiosk.getString(R.string.label_kiosk_welcome), text(kiosk, R.id.welcomeLabel))
        assertEquals(kiosk.getString(R.string.label_kiosk_welcome_description), text(kiosk, R.id.welcomeDescriptionLabel))
        val buy = kiosk.findViewById<Button>(R.id.buyTicketsButton)
        assertTrue(buy.isShown)
        assertEquals(Color.parseColor("#0B4F6C"), buy.currentTextColor)

        // The stand-in refuses kiosk-hidden items only to requests with X-Nu-Kiosk-Mode: true.
        var answer: Response<BasketResponse>? = null
        // The call goes through the app's own API manager while kiosk mode is on; its callback
        // lands on the main looper, which Host.waitFor keeps running until answer is set.
        App.instance.externalApiManager.basketItems(null, 2, 212, 1, null) { answer = it }
        Host.waitFor { answer != null }
        assertEquals(422, answer!!.code())
        assertTrue(answer!!.errorBody()!!.string().contains("Staff guest list is not sold here."))

        // A full down and up pair is a complete back press; the welcome screen must ignore it and
        // stay unfinished.
        kiosk.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        kiosk.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(kiosk.isFinishing)
    }

    @Test
    fun buyTicketsSellsPrintsByItselfAndReturnsToWelcome() {
        var kiosk: Activity = startKiosk()
        // Emptying the printer's records first makes the Programme check below see only this
        // sale's receipt.
        ReceiptPrinter.clear()
        var completion = sell(kiosk)
        assertTrue(ReceiptPrinter.records.any { "Programme" in it })
        // Nothing is started after 3 s of looper time but the welcome screen is after one more
        // second, so the automatic return comes between 3 and 4 s after the completion showed.
        idle(3)
        assertNull(shadowOf(completion).peekNextStartedActivity())
        idle(1)
        kiosk = Host.next(completion)
        assertEquals(KioskMainActivity::class.java, kiosk.javaClass)
        // Going back to the welcome screen also drops the basket, so the second sale starts from
        // an empty order.
        assertNull(App.instance.sharedData.basket)

        completion = sell(kiosk)
        // Tapping sell starts the welcome screen at once; nextStartedActivity takes that intent
        // off the list, so the empty result after 5 more seconds shows the timed return did not
        // fire as well.
        completion.findViewById<View>(R.id.sellButton).performClick()
        assertEquals(KioskMainActivity::class.java.name, shadowOf(completion).nextStartedActivity.component?.className)
        idle(5)
        assertNull(shadowOf(completion).nextStartedActivity)
    }

    @Test
    fun untouchedSaleScreenResetsTheOrderAfter25sAlsoAfterReturningToIt() {
        val kiosk = startKiosk()
        kiosk.findViewById<View>(R.id.buyTicketsButton).performClick()
        // Controllers rather than Host.start let the test pause, stop, restart and resume the
        // listing by hand, as happens when the ticket screen covers it and the visitor comes back.
        val listingScreen = Robolectric.buildActivity(EventListingActivity::class.java, shadowOf(kiosk).nextStartedActivity).setup()
        val listing = listingScreen.get()
        // The listing is covered by the tickets, then shown again when the visitor goes back.
        val ticketsScreen = Robolectric.buildActivity(TicketSelectionActivity::class.java, openJazz(listing)).setup()
        listingScreen.pause().stop()
        addProgramme(ticketsScreen.get())
        // Leaving the ticket screen with back keeps the programme in the basket, which the listing
        // then still holds.
        ticketsScreen.get().onBackPressed()
        ticketsScreen.pause().stop().destroy()
        listingScreen.restart().resume()
        assertNotNull(App.instance.sharedData.basket)

        // 20 s with no touch stays under the reset time, so nothing has been started yet.
        idle(20)
        assertNull(shadowOf(listing).peekNextStartedActivity())
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN counts as a touch and restarts the count, so 24 s later, 44 s after
        // the screen came back, the order still stands.
        listing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idle(24)
        assertNull(shadowOf(listing).peekNextStartedActivity())
        assertNotNull(App.instance.sharedData.basket)
        // The count goes by whole seconds from the screen's start: the reset comes 25 to 26 s after the touch.
        idle(2)
        val welcome = shadowOf(listing).nextStartedActivity
        assertEquals(KioskMainActivity::class.java.name, welcome.component?.className)
        // FLAG_ACTIVITY_CLEAR_TOP brings back the welcome screen already in the task and drops the
        // screens above it.
        assertTrue(welcome.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertNull(App.instance.sharedData.basket)
    }

    @Test
    fun threeTapsAskThePasswordThatClosesKioskMode() {
        val kiosk = startKiosk()
        val close = kiosk.findViewById<View>(R.id.closeView)
        // The three taps come straight after each other; the latest dialog is the one they opened.
        repeat(3) { close.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(kiosk.getString(R.string.enter_password_to_close_kiosk), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // single() fails the test unless the dialog holds exactly one EditText, the password
        // field.
        val field = views(dialog.window!!.decorView).filterIsInstance<EditText>().single()

        // A wrong password only shows a toast: the dialog stays open and kiosk mode stays on.
        field.setText("kiosk123")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(kiosk.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(App.instance.mainManager.kioskMode)

        // The password that signed in closes kiosk mode and finishes the welcome screen.
        field.setText(Host.PASSWORD)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(App.instance.mainManager.kioskMode)
        assertTrue(kiosk.isFinishing)
    }

    /** Signs in, opens the settings from the listing's menu and taps the kiosk mode row. */
    private fun startKiosk(): KioskMainActivity {
        val listing = Host.openListing()
        // clickMenuItem returns false when the menu has no such item, which would fail here rather
        // than later.
        assertTrue(shadowOf(listing).clickMenuItem(R.id.menu_settings))
        val settings = Host.next(listing) as SettingsActivity
        val fragment = settings.supportFragmentManager.findFragmentByTag("settings_fragment") as SettingsFragment
        // The row's key and the fragment's tag must match the app's settings screen; the click
        // turns kiosk mode on before the welcome screen starts.
        fragment.findPreference<Preference>("kiosk_mode")!!.performClick()
        assertTrue(App.instance.mainManager.kioskMode)
        return Host.next(settings) as KioskMainActivity
    }

    /** From the welcome screen: buys a programme in cash with $10 and returns the completed order's screen. */
    private fun sell(kiosk: Activity): Activity {
        kiosk.findViewById<View>(R.id.buyTicketsButton).performClick()
        val tickets = Host.start(openJazz(Host.next(kiosk)))
        addProgramme(tickets)
        tickets.findViewById<View>(R.id.basketButton).performClick()
        val basket = Host.next(tickets)
        basket.findViewById<View>(R.id.cashButton).performClick()
        val cash = Host.next(basket)
        listOf(R.id.btn1, R.id.btn0, R.id.btn0, R.id.btn0).forEach { cash.findViewById<View>(it).performClick() }
        cash.findViewById<View>(R.id.confirmButton).performClick()
        val completion = Host.next(cash)
        assertEquals(PaymentCompletionActivity::class.java, completion.javaClass)
        // The completion view shows only once the order is done; the looper clock moved here also
        // counts toward the timed return.
        Host.waitFor { completion.findViewById<View>(R.id.paymentCompletion).isShown }
        return completion
    }

    /** Taps Winter Jazz Night on the listing; returns the intent of the ticket screen. */
    private fun openJazz(listing: Activity): Intent {
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows come in from the backend on other threads, so the list is checked until a bound
        // row carries the event's name.
        Host.waitFor { row(list) != null }
        row(list)!!.performClick()
        return shadowOf(listing).nextStartedActivity
    }

    private fun addProgramme(tickets: Activity) {
        // The ticket list is loaded once the progress bar hides; a tap before that would find no
        // Programme row.
        Host.waitFor { !tickets.findViewById<View>(R.id.progressBar).isShown }
        tap(tickets, "Programme", R.id.incrementButton)
        waitForSync(tickets)
    }

    /**
     * Searches only the children laid out now, and returns the matching row's mainView, the part
     * that takes the click, or null.
     */
    private fun row(list: RecyclerView): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == "Winter Jazz Night" }
            ?.findViewById(R.id.mainView)

    /**
     * idleFor moves the main looper's clock by that much and runs everything that falls due on the
     * way.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first, each view before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
