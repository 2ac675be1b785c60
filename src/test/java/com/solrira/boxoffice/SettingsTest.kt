/*
 * Opens the settings screen from the event listing's menu, taps its rows as a user would, and
 * checks the values the app's preferences object reports and the screens each row starts. The
 * click helper lays out the whole preference list before tapping, so rows far down get a view
 * holder. It also idles the main looper, so the work a tap posts has run before the assertions.
 * Payment rows are checked for their links: terminal and card payment exclude each other, and the
 * Interac row follows terminal payment. Terminal payment is switched off when the screen is shown
 * again without a reader.
 */
package com.solrira.boxoffice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.solrira.boxoffice.kiosk.KioskMainActivity
import com.solrira.boxoffice.order.BasketActivity
import com.solrira.boxoffice.settings.SettingsActivity
import com.solrira.boxoffice.settings.SettingsFragment
import com.solrira.boxoffice.terminal.StripeTerminalSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.printer.ReceiptPrinter

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val preferences get() = App.instance.preferences

    @Test
    fun switchesAndListsAreKeptForTheScreensThatReadThem() {
        val settings = open()
        click(settings, "pref_card_payment_enabled")
        click(settings, "pref_cash_input_enabled")
        click(settings, "pref_print_receipt_enabled")
        click(settings, "pref_nfc_pairing_enabled")
        // Entry 1 of the admit-order list gives the button without automatic admission. Entry 2 of
        // the cutting list gives one cut per order. Both are asserted below.
        choose(settings, "pref_admit_order", 1)
        choose(settings, "pref_cutting_paper", 2)

        // Cash payment is never tapped here, yet it is asserted on. The one tap on cash input
        // leaves it off.
        assertTrue(preferences.cashPaymentEnabled && preferences.cardPaymentEnabled)
        assertFalse(preferences.cashInputEnabled)
        assertTrue(preferences.printReceiptEnabled && preferences.isNfcPairingEnabled)
        assertTrue(preferences.isAdmitOrderButtonEnabled && !preferences.isAdmitOrderAutoEnabled)
        assertTrue(preferences.isCuttingPaperAfterOrderEnabled && !preferences.isCuttingPaperAfterEachTicketEnabled)
    }

    @Test
    fun paymentSwitchesStayConsistent() {
        val settings = open()
        // Before terminal payment is on, the Interac row is disabled.
        assertFalse(pref(settings, "pref_terminal_interac").isEnabled)
        click(settings, "pref_card_payment_enabled")
        click(settings, "pref_terminal_payment_enabled")
        // Turning terminal payment on starts the reader settings screen and switches card payment
        // off.
        assertEquals(StripeTerminalSettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(preferences.terminalPaymentEnabled && !preferences.cardPaymentEnabled)
        assertTrue(pref(settings, "pref_terminal_interac").isEnabled)

        click(settings, "pref_card_payment_enabled")
        assertTrue(preferences.cardPaymentEnabled && !preferences.terminalPaymentEnabled)
        // Card payment back on turns terminal payment off and disables the Interac row again.
        assertFalse(pref(settings, "pref_terminal_interac").isEnabled)

        click(settings, "pref_cash_payment_enabled")
        // Cash is tapped and then card; cash payment is still asserted on afterwards.
        click(settings, "pref_card_payment_enabled")
        assertTrue(preferences.cashPaymentEnabled)

        // The screen shown again without a reader: terminal payment is off again.
        click(settings, "pref_terminal_payment_enabled")
        assertTrue(preferences.terminalPaymentEnabled)
        // Host.start with the same intent shows the screen anew. No reader was connected, so
        // terminal payment is found off.
        val again = Host.start(settings.intent) as SettingsActivity
        assertFalse(preferences.terminalPaymentEnabled)
        assertFalse(pref(again, "pref_terminal_interac").isEnabled)
    }

    @Test
    fun backFromTheReaderScreenWithoutAReaderKeepsCashOn() {
        val listing = OrderCompletionTest.signInWithBasket()
        assertTrue(shadowOf(listing).clickMenuItem(R.id.menu_settings))
        // The activity is built by hand from the intent the menu started, so each lifecycle step
        // can be driven in turn below.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(listing).nextStartedActivity).setup()
        val settings = screen.get()
        click(settings, "pref_card_payment_enabled")
        click(settings, "pref_cash_payment_enabled")
        click(settings, "pref_terminal_payment_enabled")

        // The reader screen opens over the settings, and back is pressed without connecting one.
        screen.pause().stop()
        // Settings is stopped and the reader screen set up over it. Then the reader is paused,
        // settings is restarted and resumed, and the reader is stopped and destroyed last. This is
        // the order Android follows when back returns to the screen beneath.
        val reader = Robolectric.buildActivity(StripeTerminalSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        reader.pause()
        screen.restart().resume()
        reader.stop().destroy()

        assertTrue(preferences.cashPaymentEnabled)
        // After leaving the reader screen without connecting one, the basket must still offer
        // cash.
        val basket = Host.start(Intent(settings, BasketActivity::class.java))
        assertTrue(basket.findViewById<View>(R.id.cashButton).isShown)
    }

    @Test
    fun cashDrawerRowOnlyWithNoSalePermissionOpensTheDrawer() {
        // The kiosk user's settings show the drawer row disabled, and a tap on it leaves the
        // printer records empty.
        var settings = open("kiosk@harbourarts.test", "kiosk123")
        ReceiptPrinter.clear()
        assertFalse(pref(settings, "cash_drawer_id").isEnabled)
        click(settings, "cash_drawer_id")
        assertTrue(ReceiptPrinter.records.isEmpty())

        // Signing out lets open() sign in as the default user, whose drawer row is enabled and
        // opens the drawer.
        App.instance.mainManager.signOut()
        settings = open()
        assertTrue(pref(settings, "cash_drawer_id").isEnabled)
        click(settings, "cash_drawer_id")
        assertEquals(listOf("drawer opened"), ReceiptPrinter.records.toList())
    }

    @Test
    fun readerRowAsksToConnectAndOpensReaderSettings() {
        val settings = open()
        assertEquals(settings.getString(R.string.connect_to_stripe_reader), pref(settings, "stripe_reader").summary)
        click(settings, "stripe_reader")
        assertEquals(StripeTerminalSettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }

    @Test
    fun kioskModeRowStartsKioskMode() {
        val settings = open()
        click(settings, "kiosk_mode")
        assertEquals(KioskMainActivity::class.java, Host.next(settings).javaClass)
    }

    @Test
    fun currentServerRowOnlyForAnotherServer() {
        assertFalse(pref(open(), "pref_current_server").isVisible)

        App.instance.mainManager.signOut()
        val server = Host.server.replace("127.0.0.1", "localhost")
        val settings = open("${Host.EMAIL}@@$server")
        val row = pref(settings, "pref_current_server")
        assertTrue(row.isVisible)
        assertEquals(server, row.summary)
    }

    /** Signs in and opens the settings from the event listing's menu. */
    private fun open(email: String = Host.EMAIL, password: String = Host.PASSWORD): SettingsActivity {
        val listing = Host.openListing(email, password)
        assertTrue(shadowOf(listing).clickMenuItem(R.id.menu_settings))
        return Host.next(listing) as SettingsActivity
    }

    private fun fragment(settings: SettingsActivity) =
        settings.supportFragmentManager.findFragmentByTag("settings_fragment") as SettingsFragment

    private fun pref(settings: SettingsActivity, key: String): Preference = fragment(settings).findPreference(key)!!

    /** Taps the row of [key], with the whole list laid out. */
    private fun click(settings: SettingsActivity, key: String) {
        val list = fragment(settings).listView
        // The list is given an exact 1000 by 20000 size and laid out, so even the last rows are
        // bound. findViewHolderForAdapterPosition returns null for a row without a bound view
        // holder.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        // The adapter's position callback maps the preference key to its row, so rows are found by
        // key whatever their order.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idling runs what the tap posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the list row of [key] and picks entry [index] in its dialog. */
    private fun choose(settings: SettingsActivity, key: String, index: Int) {
        click(settings, key)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs a view for the row; it is taken from the adapter, since the
        // dialog's list may not have laid out its rows.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }
}
