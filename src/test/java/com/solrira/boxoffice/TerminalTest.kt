/*
 * Exercises the reader settings screen and card-present payment against SimulatedReader, whose
 * static switches (approve, updatePending, locations, turnOff) set how the reader behaves. Tests
 * sign in, open the reader screen, answer the reader-type dialog and the location list, then tap
 * the first reader row. dialog(), title() and message() read only an AlertDialog that is showing,
 * so waits on them see a closed dialog as null. Before each test the location permission is
 * granted and Bluetooth enabled. After each test card approval is declined again, so a test that
 * approves does not carry into the next.
 */
package com.solrira.boxoffice

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.TicketSelectionTest.Companion.openEvent
import com.solrira.boxoffice.TicketSelectionTest.Companion.tap
import com.solrira.boxoffice.TicketSelectionTest.Companion.text
import com.solrira.boxoffice.TicketSelectionTest.Companion.waitForSync
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import com.solrira.boxoffice.settings.SettingsActivity
import com.solrira.boxoffice.settings.SettingsFragment
import com.solrira.boxoffice.terminal.StripeTerminalSettingsActivity
import com.stripe.stripeterminal.SimulatedReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TerminalTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocationAndTurnOnBluetooth() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @After
    fun declineAgain() {
        SimulatedReader.approve = false
    }

    @Test
    fun readerSettingsDiscoverConnectShowTheReaderAndDisconnect() {
        val settings = openSettings()
        readerPref(settings).performClick()
        val screen = Host.next(settings)
        assertEquals(StripeTerminalSettingsActivity::class.java, screen.javaClass)

        // Discovery starts by itself; the listed reader is tapped.
        connect(screen, wait = false)
        val list = screen.findViewById<RecyclerView>(R.id.readerRecyclerView)
        // Discovery finds one simulated reader. Its row is checked while the connecting dialog
        // still shows, since connect returned without waiting.
        assertEquals("SIM-BT-0001", text(readerRow(list)!!, R.id.serialNumberLabel))
        assertEquals(screen.getString(R.string.connecting_reader_message), message())
        // dialog() gives null once the connecting dialog is closed, which marks the connection as
        // done.
        Host.waitFor { dialog() == null }
        assertEquals("Connected reader: SIM-BT-0001\nBattery level: 80%\nSoftware version: 2.0.0", text(screen, R.id.connectedInfo))
        assertFalse(screen.findViewById<View>(R.id.discoverButton).isShown)

        // Showing the settings again makes its reader row report the connected reader with its
        // battery level.
        val again = Host.start(settings.intent) as SettingsActivity
        assertEquals("Connected reader: SIM-BT-0001 (80)", readerPref(again).summary)

        screen.findViewById<View>(R.id.disconnectButton).performClick()
        // Disconnecting replaces the reader info with the disconnected text and brings back the
        // discover button.
        Host.waitFor { text(screen, R.id.connectedInfo) == screen.getString(R.string.reader_disconnected) }
        assertTrue(screen.findViewById<View>(R.id.discoverButton).isShown)
    }

    @Test
    fun softwareUpdateShowsItsProgressAndTheDoneDialog() {
        // With an update pending, connecting runs a software update, shown in the update info
        // label.
        SimulatedReader.updatePending = true
        val screen = openReaderScreen()
        connect(screen, wait = false)
        val info = screen.findViewById<TextView>(R.id.updateInfo)
        Host.waitFor { info.isShown }
        assertEquals(screen.getString(R.string.update), info.text.toString())
        // Back during the update leaves the screen open. After the done dialog, a second back
        // finishes it.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        // Progress is reported in the same label. Once the done dialog shows, the label is hidden
        // and the version reads 2.1.0 instead of 2.0.0.
        Host.waitFor { info.text.toString() == "Update progress: 50%" }
        Host.waitFor { message() == screen.getString(R.string.update_completed) }
        assertFalse(info.isShown)
        assertTrue(text(screen, R.id.connectedInfo).endsWith("Software version: 2.1.0"))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun locationsEmptyOrFailingShowTheirAlerts() {
        // With no locations, the discovery that starts with the screen reports none configured
        // after the reader-type choice.
        SimulatedReader.locations.clear()
        val screen = openReaderScreen()
        Host.waitFor { title() == screen.getString(R.string.reader_type) }
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor { message() == screen.getString(R.string.stripe_terminal_locations_loading_failed_no_locations_configured) }
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The API client is pointed at port 9 on the loopback address, where the expected result
        // is that no server answers. The next discovery then shows the no-connection alert for the
        // location load.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        screen.findViewById<View>(R.id.discoverButton).performClick()
        Host.waitFor { title() == screen.getString(R.string.reader_type) }
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor { message() == screen.getString(R.string.stripe_terminal_locations_loading_failed_no_connection) }
    }

    @Test
    fun declinedCardShowsTheFailureDialogWithTryAgainBackAsksAndCancelCloses() {
        val payment = payOnTheReader()
        val status = payment.findViewById<TextView>(R.id.status)
        // The status label goes from insert card to processing before the decline dialog shows.
        // That dialog offers try again as positive and cancel as negative.
        Host.waitFor { status.text.toString() == payment.getString(R.string.insert_card) }
        Host.waitFor { status.text.toString() == payment.getString(R.string.processing) }
        Host.waitFor { message()?.startsWith(payment.getString(R.string.processing_payment_failed_sentence)) == true }
        assertEquals(payment.getString(R.string.try_again), dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(payment.getString(R.string.cancel), dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).text)

        // Try again collects the card anew; Back then asks before cancelling.
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor { status.text.toString() == payment.getString(R.string.insert_card) }
        payment.onBackPressed()
        assertEquals(payment.getString(R.string.do_you_want_to_cancel_payment), message())
        // The negative answer to the cancel question keeps the payment screen open, and collection
        // goes on to a second decline.
        dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(payment.isFinishing)

        Host.waitFor { message()?.startsWith(payment.getString(R.string.processing_payment_failed_sentence)) == true }
        // Cancel on the failure dialog finishes the screen without starting another activity.
        dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.waitFor { payment.isFinishing }
        assertNull(shadowOf(payment).nextStartedActivity)
    }

    @Test
    fun approvedCardIsCapturedAndTheOrderCompletesCardPresent() {
        SimulatedReader.approve = true
        val payment = payOnTheReader()
        // This wait gets the limit 15 instead of the default. Once the next activity is started,
        // the stored payment method is card present.
        Host.waitFor(15) { shadowOf(payment).peekNextStartedActivity() != null }
        assertEquals(ExternalApiManager.cardPresent, App.instance.sharedData.paymentMethod)
        val completion = Host.next(payment)
        assertEquals(PaymentCompletionActivity::class.java, completion.javaClass)
        Host.waitFor { completion.findViewById<View>(R.id.paymentCompletion).isShown }
    }

    @Test
    fun unexpectedReaderDisconnectShowsTheToast() {
        connect(openReaderScreen())
        // Turning the simulated reader off while connected counts as an unexpected disconnect and
        // shows the toast.
        SimulatedReader.turnOff()
        Host.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.stripe_reader_disconnected) }
    }

    @Test
    fun leavingTheReaderScreenWithoutAReaderSwitchesTerminalPaymentOff() {
        signIn()
        App.instance.preferences.terminalPaymentEnabled = true
        // Built without an intent, so pause, stop and restart can be driven by hand.
        val reader = Robolectric.buildActivity(StripeTerminalSettingsActivity::class.java).setup()
        connect(reader.get())
        reader.pause().stop()
        // Stopping the screen with a reader connected keeps terminal payment on.
        assertTrue(App.instance.preferences.terminalPaymentEnabled)

        reader.restart().start().resume()
        reader.get().findViewById<View>(R.id.disconnectButton).performClick()
        Host.waitFor { reader.get().findViewById<View>(R.id.discoverButton).isShown }
        reader.pause().stop()
        // Stopping it again with no reader connected switches terminal payment off.
        assertFalse(App.instance.preferences.terminalPaymentEnabled)
    }

    // Helpers

    private fun openSettings(): SettingsActivity {
        // The listing is the screen the finished splash started; its menu opens the settings.
        val listing = Host.next(signIn())
        assertTrue(shadowOf(listing).clickMenuItem(R.id.menu_settings))
        return Host.next(listing) as SettingsActivity
    }

    private fun readerPref(settings: SettingsActivity) =
        (settings.supportFragmentManager.findFragmentByTag("settings_fragment") as SettingsFragment)
            .findPreference<androidx.preference.Preference>("stripe_reader")!!

    /** Signs in and opens the reader screen, which starts discovery with the reader type choice. */
    private fun openReaderScreen(): Activity {
        signIn()
        // Starting the screen starts discovery, so callers go straight to connect.
        return Host.start(Intent(app, StripeTerminalSettingsActivity::class.java))
    }

    /** Signs in and returns the splash screen once it has moved on. */
    private fun signIn(): Activity {
        val splash = Host.signIn()
        // The splash finishing shows it has moved on, so Host.next can then read the screen it
        // started.
        Host.waitFor { splash.isFinishing }
        return splash
    }

    /** Bluetooth as the reader type, the listed location, then a tap on the reader found. */
    private fun connect(screen: Activity, wait: Boolean = true) {
        // The reader-type dialog comes first and its positive button picks Bluetooth; the location
        // list is then answered with Box office.
        Host.waitFor { title() == screen.getString(R.string.reader_type) }
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor { title() == screen.getString(R.string.select_location_of_the_reader) }
        pickItem("Box office")
        val list = screen.findViewById<RecyclerView>(R.id.readerRecyclerView)
        // Rows appear after discovery, so each check lays the list out again until its first row
        // exists.
        Host.waitFor { readerRow(list) != null }
        readerRow(list)!!.performClick()
        // With wait false, the caller can still see the connecting dialog.
        if (wait) Host.waitFor { screen.findViewById<View>(R.id.disconnectButton).isShown }
    }

    /** Connects a reader, turns terminal payment on and pays a programme from the basket. */
    private fun payOnTheReader(): Activity {
        val tickets = openEvent("Winter Jazz Night")
        // openEvent comes first because it signs in. The reader is connected from a second screen
        // before terminal payment is turned on and the basket's card button opens the payment
        // screen.
        connect(Host.start(Intent(app, StripeTerminalSettingsActivity::class.java)))
        App.instance.preferences.terminalPaymentEnabled = true
        tap(tickets, "Programme", R.id.incrementButton)
        waitForSync(tickets)
        tickets.findViewById<View>(R.id.basketView).performClick()
        val basket = Host.next(tickets)
        basket.findViewById<View>(R.id.cardButton).performClick()
        return Host.next(basket).also { assertEquals(PaymentActivity::class.java, it.javaClass) }
    }

    private fun readerRow(list: RecyclerView): View? {
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create rows for its
        // items; only the first row is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.getChildAt(0)?.findViewById(R.id.mainView)
    }

    private fun pickItem(label: String) {
        val list = dialog()!!.listView
        // first throws if no entry has that label, so the test fails at the missing choice.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    }

    /**
     * as? and takeIf give null for a dialog that is not an AlertDialog or one already dismissed.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun title() = dialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
