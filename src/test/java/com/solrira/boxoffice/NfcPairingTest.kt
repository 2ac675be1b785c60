/*
 * Robolectric tests that sell tickets in cash with NFC pairing switched on and then drive
 * PaymentCompletionActivity through pairing each ticket to a wristband. pairingScreen builds the
 * sale through the ticket and basket screens and returns a controller for the completion screen,
 * so tapWristband can hand it a mock tag through newIntent. answer waits for the alert with a
 * given message, presses one of its buttons and then idles the main looper, so each step runs only
 * after the previous dialog has been handled. order and wallet ask the backend directly, to check
 * server state the screen does not show. Going offline means swapping
 * App.instance.externalApiManager for one aimed at loopback port 9, where no server answers, and
 * restoring the saved instance afterwards.
 */
package com.solrira.boxoffice

import android.app.ProgressDialog
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrira.boxoffice.TicketSelectionTest.Companion.openEvent
import com.solrira.boxoffice.TicketSelectionTest.Companion.tap
import com.solrira.boxoffice.TicketSelectionTest.Companion.waitForSync
import com.solrira.boxoffice.api.CustomerResponse
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.api.OrderCompletionResponse
import com.solrira.boxoffice.helpers.Completion
import com.solrira.boxoffice.nfc.NfcAdmitBarcodeResult
import com.solrira.boxoffice.nfc.NfcData
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import com.solrira.boxoffice.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

/**
 * Pairing NFC wristbands with the tickets of an order just paid in cash, with pairing switched on.
 * The stand-in sells "Wristband entry" (pair-nfc-no-credits) and "Festival pass"
 * (pair-nfc-with-credits, 10.00 credits a pass into the customer's wallet) at the Harbour Food
 * Festival. Wristbands get fresh random ids, as the backend is shared.
 */
@RunWith(RobolectricTestRunner::class)
class NfcPairingTest {

    @Test
    fun eachTicketIsPairedInTurnThenTheOrderIsConfirmed() {
        // Two tickets are sold, so the screen opens on the first of two and the title counts from
        // 1.
        val screen = pairingScreen("Wristband entry", 2)
        assertEquals("Pairing ticket 1/2", text(screen, R.id.pairingTitle))
        assertEquals("Harbour Food Festival", text(screen, R.id.ticketEventNameLabel))
        // The first line holds the event's date range and the second holds the ticket name; the
        // times are matched with .+ so the check does not depend on how they are formatted.
        assertTrue(text(screen, R.id.ticketDetailsLabel).matches(Regex("Sat, Jun 12 .+ - Jun 13 .+\nWristband entry")))

        tapWristband(screen, wristband())
        // The progress dialog is taken right after the tap, while the pairing request is still
        // unanswered.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertEquals("Pairing ticket", shadowOf(progress).message.toString())
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)
        // Closing the success alert also dismisses the progress dialog and moves on to the next
        // ticket.
        assertFalse(progress.isShowing)
        assertEquals("Pairing ticket 2/2", text(screen, R.id.pairingTitle))
        // The completion panel stays hidden while any ticket is still waiting to be paired.
        assertFalse(screen.get().findViewById<View>(R.id.paymentCompletion).isShown)

        tapWristband(screen, wristband())
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)
        // After the last ticket the screen switches to completion, possibly later than the alert
        // closes, so this waits instead of asserting at once.
        Host.waitFor { screen.get().findViewById<View>(R.id.paymentCompletion).isShown }
        assertFalse(screen.get().findViewById<View>(R.id.pairingView).isShown)
        assertTrue(text(screen, R.id.confirmationNumberLabel).isNotEmpty())
    }

    @Test
    fun skippingATicketAndCancellingPairingAskFirst() {
        val screen = pairingScreen("Wristband entry", 2)
        // Skipping always asks first, and answering no leaves the current ticket in place.
        screen.get().findViewById<View>(R.id.pairingNextTicketButton).performClick()
        answer(screen.get().getString(R.string.sure_about_skipping_pairing_ticket), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Pairing ticket 1/2", text(screen, R.id.pairingTitle))
        screen.get().findViewById<View>(R.id.pairingNextTicketButton).performClick()
        answer(screen.get().getString(R.string.sure_about_skipping_pairing_ticket), AlertDialog.BUTTON_POSITIVE)
        assertEquals("Pairing ticket 2/2", text(screen, R.id.pairingTitle))

        // Cancelling asks with a different question from skipping; answering yes goes straight to
        // completion even though the second ticket was never paired.
        screen.get().findViewById<View>(R.id.cancelPairingButton).performClick()
        answer(screen.get().getString(R.string.sure_about_skipping_pairing_tickets), AlertDialog.BUTTON_NEGATIVE)
        assertTrue(screen.get().findViewById<View>(R.id.pairingView).isShown)
        screen.get().findViewById<View>(R.id.cancelPairingButton).performClick()
        answer(screen.get().getString(R.string.sure_about_skipping_pairing_tickets), AlertDialog.BUTTON_POSITIVE)
        assertTrue(screen.get().findViewById<View>(R.id.paymentCompletion).isShown)
        assertFalse(screen.get().findViewById<View>(R.id.pairingView).isShown)
    }

    @Test
    fun aWristbandAlreadyPairedAsksToPairAgain() {
        // One customer's wristband, tapped for both of their tickets.
        val screen = pairingScreen("Wristband entry", 2, "Wendy Band", "wendy.band@example.test")
        // The same id bytes stand for the same physical wristband on every tap.
        val band = wristband()
        tapWristband(screen, band)
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)

        // A band that already holds a ticket makes the screen ask before pairing it again;
        // declining keeps the second ticket waiting.
        tapWristband(screen, band)
        answer(screen.get().getString(R.string.pair_again), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Pairing ticket 2/2", text(screen, R.id.pairingTitle))
        tapWristband(screen, band)
        // Accepting pairs the same band again, which first shows the question and then the usual
        // success alert.
        answer(screen.get().getString(R.string.pair_again), AlertDialog.BUTTON_POSITIVE)
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)
        Host.waitFor { screen.get().findViewById<View>(R.id.paymentCompletion).isShown }
    }

    @Test
    fun aRefundedTicketIsInvalid() {
        val screen = pairingScreen("Wristband entry", 1)
        // Refunded elsewhere while the wristband is being fetched.
        var refunded = false
        // The refund is made by the id of the order that order() returns, and the test waits for
        // it so that it has gone through before the tap.
        App.instance.externalApiManager.refundOrder(order().id.toString()) { refunded = it.isSuccessful }
        Host.waitFor { refunded }
        tapWristband(screen, wristband())
        // After the invalid-ticket alert the title is still 1/1, so a rejected ticket does not
        // advance pairing.
        answer(screen.get().getString(R.string.ticket_is_invalid), AlertDialog.BUTTON_POSITIVE)
        assertEquals("Pairing ticket 1/1", text(screen, R.id.pairingTitle))
    }

    @Test
    fun withoutConnectionPairingOffersRetryAndCancel() {
        val screen = pairingScreen("Wristband entry", 1)
        val online = App.instance.externalApiManager
        // Port 9 on loopback has no server listening, so every request fails as if there were no
        // connection.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        val band = wristband()
        tapWristband(screen, band)
        // Retry fails in the same way and brings back the same alert; the second answer cancels,
        // and pairing stays on the same ticket.
        answer(screen.get().getString(R.string.make_sure_you_have_internet_and_tap_retry), AlertDialog.BUTTON_POSITIVE)
        answer(screen.get().getString(R.string.make_sure_you_have_internet_and_tap_retry), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Pairing ticket 1/1", text(screen, R.id.pairingTitle))

        // With the saved manager back in place, the same band pairs normally.
        App.instance.externalApiManager = online
        tapWristband(screen, band)
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)
        Host.waitFor { screen.get().findViewById<View>(R.id.paymentCompletion).isShown }
    }

    @Test
    fun withCreditsTheWalletIsDownloadedAndConfirmed() {
        // A random email makes a new customer on each run, so the wallet starts with exactly one
        // pass's 10.00 credits, reported as 1000.
        val email = "pat.${Random.nextInt(1_000_000)}@example.test"
        val screen = pairingScreen("Festival pass", 1, "Pat Pass", email)
        // The pass's order item carries the customer whose wallet receives the credits, so the
        // double bang expects it to be set.
        val customerId = order().items.first { it.ticketName == "Festival pass" }.customerId!!
        assertEquals(1000L, wallet(customerId))

        // The connection drops once the ticket is paired, before the wallet is fetched.
        val online = App.instance.externalApiManager
        val band = wristband()
        tapWristband(screen, band)
        // The manager is swapped after the tap, so pairing succeeds but fetching the wallet fails;
        // cancelling leaves the 1000 untouched on the server.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        answer(screen.get().getString(R.string.make_sure_you_have_internet_and_tap_retry), AlertDialog.BUTTON_NEGATIVE)
        App.instance.externalApiManager = online
        assertEquals(1000L, wallet(customerId))

        // The ticket is already on this band, so the next tap asks whether to pair the same card
        // again.
        tapWristband(screen, band)
        answer(screen.get().getString(R.string.pair_again_same_nfc_card), AlertDialog.BUTTON_POSITIVE)
        answer("Ticket paired successfully", AlertDialog.BUTTON_POSITIVE)
        Host.waitFor { screen.get().findViewById<View>(R.id.paymentCompletion).isShown }
        // Downloaded onto the wristband and confirmed: the wallet is empty.
        assertEquals(0L, wallet(customerId))
    }

    @Test
    fun wristbandDataWithoutTicketsOrTooLongForItsFileKeepsItsShape() {
        // The JSON has a name but no tickets list, so admitting reports BARCODE_NOT_FOUND and no
        // event has a barcode.
        val empty = NfcData.createFromString("{\"name\":\"Ann Example\"}")!!
        assertEquals(NfcAdmitBarcodeResult.BARCODE_NOT_FOUND, empty.admitBarcode("B1"))
        assertNull(empty.getBarcodeForEventId("E1"))

        // Still too long with the name cut to 10 characters: only the latest ticket stays, padded.
        val tickets = (1..4).joinToString(",") { "{\"eventId\":\"E$it\",\"barcode\":\"BARCODE-000$it\"}" }
        // A 60-character name together with four tickets cannot fit into 150 bytes.
        val full = NfcData.createFromString("{\"name\":\"${"N".repeat(60)}\",\"tickets\":[$tickets]}")!!
        val bytes = full.convertToBytes(150)
        assertEquals(150, bytes.size)
        // The assertions rely on convertToBytes trimming the object itself: E4, the latest,
        // survives and E3 is gone.
        assertEquals("BARCODE-0004", full.getBarcodeForEventId("E4"))
        assertNull(full.getBarcodeForEventId("E3"))
    }

    /**
     * Sells [quantity] of [item] at the Harbour Food Festival in cash, with pairing on and no cash
     * input, for the customer [name] and [email] if given; returns the completion screen on the
     * ticket to pair.
     */
    private fun pairingScreen(item: String, quantity: Int, name: String? = null, email: String? = null): ActivityController<PaymentCompletionActivity> {
        val tickets = openEvent("Harbour Food Festival")
        // commit writes synchronously, so both settings are in place before the basket is paid.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean(Preferences.prefNfcPairingEnabled, true).putBoolean(Preferences.prefCashInputEnabled, false).commit()
        // Each increment waits for its basket sync, so the next tap sees the updated basket.
        repeat(quantity) {
            tap(tickets, item, R.id.incrementButton)
            waitForSync(tickets)
        }
        tickets.findViewById<View>(R.id.basketView).performClick()
        val basket = Host.next(tickets)
        name?.let { basket.findViewById<EditText>(R.id.nameField).setText(it) }
        email?.let { basket.findViewById<EditText>(R.id.emailField).setText(it) }
        // With cash input off, the cash button goes straight to completion, which starts the next
        // activity.
        basket.findViewById<View>(R.id.cashButton).performClick()
        // The completion screen is built from the started intent, so the test keeps the controller
        // that tapWristband needs for newIntent.
        val screen = Robolectric.buildActivity(PaymentCompletionActivity::class.java, shadowOf(basket).nextStartedActivity)
            .create().start().postCreate(null).resume().visible()
        Host.waitFor { screen.get().findViewById<View>(R.id.pairingView).isShown }
        return screen
    }

    /**
     * Seven fresh random bytes per call keep ids apart across runs on the shared backend.
     */
    private fun wristband() = Random.nextBytes(7)

    /** Holds a wristband to the device: Android hands its tag to the activity on screen. */
    private fun tapWristband(screen: ActivityController<PaymentCompletionActivity>, id: ByteArray) {
        // createMockTag is a hidden static factory on Tag, so it is reached by reflection; it gets
        // the id with no technologies, no extras and a zero service handle.
        val tag = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java,
            Array<Bundle>::class.java, Long::class.javaPrimitiveType).invoke(null, id, IntArray(0), arrayOf<Bundle>(), 0L) as Tag
        // newIntent delivers the tag discovery to the running activity as a new intent instead of
        // starting another activity.
        screen.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
    }

    /** Waits for the alert saying [message] and taps its [button], whose choice runs next. */
    private fun answer(message: String, button: Int) {
        // Polling on the message, not just on any dialog, keeps an older alert from being answered
        // by mistake.
        Host.waitFor { message() == message }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idling the main looper runs the button's handler and whatever it posts before the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Yields null when the latest dialog is not an AlertDialog or is no longer showing, so waitFor
     * keeps polling until the expected alert appears.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The order just completed, as the backend answers a repeated completion of its basket. */
    private fun order(): OrderCompletionResponse {
        var order: OrderCompletionResponse? = null
        val data = App.instance.sharedData
        // The order is read back by completing the basket held in sharedData again, with the same
        // cash method, email and name.
        App.instance.externalApiManager.ordersComplete(data.basket?.id, ExternalApiManager.cash, data.customerEmail, data.customerName) {
            order = it.body()
        }
        Host.waitFor { order != null }
        return order!!
    }

    /** The balance of the customer's wallet, as the backend answers. */
    private fun wallet(customerId: String): Long {
        var customer: CustomerResponse? = null
        App.instance.externalApiManager.customer(customerId, "wallets", Completion { customer = it })
        Host.waitFor { customer != null }
        // Reads availableBalance from the wallet in the customer response, in the same units as
        // the 1000 checked above.
        return customer!!.getWallet()!!.availableBalance
    }

    private fun text(screen: ActivityController<PaymentCompletionActivity>, id: Int) =
        screen.get().findViewById<TextView>(id).text.toString()
}
