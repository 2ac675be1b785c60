/*
 * Robolectric tests of the card form, ScanCreditCardActivity. Each test puts one programme in a
 * basket with card payment on, then opens the form from the basket's card button. The form waits
 * for a payment intent from the backend; until one arrives with keys, Pay stays disabled. To force
 * failures, the tests swap App.instance.externalApiManager for one aimed at an address with
 * nothing listening, or at a local HttpServer. The dialog() and message() helpers read only an
 * alert dialog that is currently showing.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.solrira.boxoffice.TicketSelectionTest.Companion.openEvent
import com.solrira.boxoffice.TicketSelectionTest.Companion.tap
import com.solrira.boxoffice.TicketSelectionTest.Companion.text
import com.solrira.boxoffice.TicketSelectionTest.Companion.waitForSync
import com.solrira.boxoffice.api.ExternalApiManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.PaymentRelayActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {

    @Test
    fun cardFormShowsTheTotalAndEnablesPayOnceThePaymentIntentArrives() {
        val form = openCardForm()
        val pay = form.findViewById<Button>(R.id.payButton)
        // Pay turns on only once the payment intent has loaded, so the test waits for that first.
        Host.waitFor { pay.isEnabled }
        assertEquals("Total: $5.00", text(form, R.id.totalLabel))
        assertEquals("Pay $5.00", pay.text.toString())
        // A successful load shows no alert.
        assertNull(dialog())
        val stripe = PaymentConfiguration.getInstance(form)
        // The form configures the Stripe SDK with the publishable key and account it received with
        // the payment intent.
        assertEquals("pk_test_standin_boxoffice", stripe.publishableKey)
        assertEquals("acct_standin_harbour", stripe.stripeAccountId)
    }

    @Test
    fun noConnectionOrAGatewayAnswerWithoutKeysShowsItsAlert() {
        val basket = openBasket()
        // Nothing answers at this address, so the request fails with a connection error.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        var form = payByCard(basket)
        Host.waitFor { message() == form.getString(R.string.check_connection) }
        assertFalse(form.findViewById<View>(R.id.payButton).isEnabled)
        // A connection failure offers a retry.
        assertEquals(form.getString(R.string.try_again), dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text)

        // A server that answers the payment intent without the publishable key, secret and account.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The length 2 given to sendResponseHeaders is the byte length of the "{}" body.
        gateway.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { b -> b.write("{}".toByteArray()) } }
        gateway.start()
        try {
            App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:${gateway.address.port}/")
            form = payByCard(basket)
            Host.waitFor { message() == form.getString(R.string.make_sure_payment_gateway_is_configured) }
        } finally {
            gateway.stop(0)
        }
        assertFalse(form.findViewById<View>(R.id.payButton).isEnabled)
        // A missing configuration can't be fixed by retrying, so the positive button is hidden.
        assertFalse(dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        // The negative button closes the form.
        dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.waitFor { form.isFinishing }
    }

    @Test
    fun payIgnoresAnIncompleteCardAndShowsTheSdkErrorAsPaymentFailed() {
        val form = openCardForm()
        val pay = form.findViewById<Button>(R.id.payButton)
        Host.waitFor { pay.isEnabled }
        // With the card fields still empty, Pay does nothing: it stays enabled and no screen
        // starts.
        pay.performClick()
        assertTrue(pay.isEnabled)
        assertNull(shadowOf(form).peekNextStartedActivity())

        form.findViewById<CardMultilineWidget>(R.id.cardInputWidget).apply {
            setCardNumber("4242424242424242")
            setExpiryDate(12, 2034)
            setCvcCode("123")
        }
        // With a complete card, Pay disables itself and shows progress while the SDK confirms.
        pay.performClick()
        assertFalse(pay.isEnabled)
        assertTrue(form.findViewById<View>(R.id.payButtonProgress).isShown)

        // The SDK hands its outcome to PaymentRelayActivity for a result; Android would run it.
        Host.waitFor { shadowOf(form).peekNextStartedActivity() != null }
        val started = shadowOf(form).nextStartedActivity
        assertEquals(PaymentRelayActivity::class.java.name, started.component?.className)
        // The relay activity is built by hand, and its result is fed back into the form as a
        // finished activity result.
        val relay = Robolectric.buildActivity(PaymentRelayActivity::class.java, started).setup().get()
        shadowOf(form).receiveResult(started, shadowOf(relay).resultCode, shadowOf(relay).resultIntent)

        // Stripe's servers can't be reached from here, so the SDK reports its connection error.
        Host.waitFor { dialog() != null }
        assertEquals(form.getString(R.string.payment_failed), dialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The message includes the unreachable host named in the SDK's error.
        assertTrue(message()!!.contains("api.stripe.com"))
        assertEquals(form.getString(R.string.try_again), dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(form.getString(R.string.cancel), dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // After the failure, Pay is enabled again and progress is hidden, so the user can retry.
        assertTrue(pay.isEnabled)
        assertFalse(form.findViewById<View>(R.id.payButtonProgress).isShown)
    }

    @Test
    fun upAndBackLeaveTheCardForm() {
        val basket = openBasket()
        val form = payByCard(basket)
        val toolbar = form.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(form.isFinishing)

        // A second form is opened from the same basket to check Back separately.
        val again = payByCard(basket)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    /** Signs in, puts a programme of the first event in the basket with card payment on, and opens the basket. */
    private fun openBasket(): Activity {
        val tickets = openEvent("Winter Jazz Night")
        App.instance.preferences.cardPaymentEnabled = true
        tap(tickets, "Programme", R.id.incrementButton)
        waitForSync(tickets)
        tickets.findViewById<View>(R.id.basketView).performClick()
        // The next started activity is the basket screen.
        return Host.next(tickets)
    }

    private fun payByCard(basket: Activity): Activity {
        basket.findViewById<View>(R.id.cardButton).performClick()
        // Fails the test if the card button opened any other screen.
        return Host.next(basket).also { assertEquals(ScanCreditCardActivity::class.java, it.javaClass) }
    }

    private fun openCardForm() = payByCard(openBasket())

    /**
     * Null when the latest dialog is not an AlertDialog or has been dismissed.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * Null when no alert is showing or it has no message view.
     */
    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
