/*
 * Robolectric tests of PaymentCompletionActivity after a cash payment: confirmation details, the
 * retry dialog on a failed completion, admitting by button or automatically, kiosk printing,
 * closing the screen early, starting a new sale and opening the cash drawer. signInWithBasket
 * builds a one-ticket basket through SharedData and waits for its sync, and complete pays it with
 * SharedData.completePayment and returns the completion screen once it is confirmed. Admit and
 * connection outcomes are read from toasts, and printing from the lines recorded by
 * ReceiptPrinter. Offline runs swap App.instance.externalApiManager for one aimed at loopback port
 * 9 and put the saved instance back before the step that should succeed.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrira.boxoffice.api.ExternalApiManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.printer.ReceiptPrinter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderCompletionTest {

    @Test
    fun completedOrderShowsReferenceCustomerAndTotal() {
        val listing = signInWithBasket()
        App.instance.sharedData.customerName = "Kim Complete"
        App.instance.sharedData.customerEmail = "kim.complete@example.test"
        val done = complete(listing)

        // The reference is six capital letters or digits.
        assertTrue(text(done, R.id.confirmationNumberLabel).matches(Regex("[A-Z0-9]{6}")))
        // Customer name, email and total paid come one per line, each ending in a newline.
        assertEquals("Kim Complete\nkim.complete@example.test\nTotal paid $36.50\n", text(done, R.id.orderDetailsLabel))
        assertFalse(done.findViewById<View>(R.id.progressBar).isShown)
        // Back does not finish the completion screen.
        done.onBackPressed()
        assertFalse(done.isFinishing)
    }

    @Test
    fun failedCompletionOffersTryAgainAndCancel() {
        val listing = signInWithBasket()
        val server = App.instance.externalApiManager
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        // The payment is started while the server cannot be reached; the started intent is kept so
        // the same screen can be opened twice.
        App.instance.sharedData.completePayment(listing, ExternalApiManager.cash)
        val intent = shadowOf(listing).nextStartedActivity
        var done = Host.start(intent)
        Host.waitFor { dialog()?.isShowing == true }
        assertEquals(done.getString(R.string.order_completion_failed_check_connection), message(dialog()!!))
        // While the failure dialog is up, the progress bar stays and the completion panel remains
        // hidden.
        assertTrue(done.findViewById<View>(R.id.progressBar).isShown)
        assertFalse(done.findViewById<View>(R.id.paymentCompletion).isShown)
        // The negative button cancels and finishes the screen.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.waitFor { done.isFinishing }

        done = Host.start(intent)
        Host.waitFor { dialog()?.isShowing == true }
        // The server is restored before pressing try again, so the retried completion succeeds.
        App.instance.externalApiManager = server
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor { done.findViewById<View>(R.id.paymentCompletion).isShown }
        assertFalse(done.isFinishing)
    }

    @Test
    fun admitButtonAsksThenAdmitsTheTickets() {
        val listing = signInWithBasket()
        // The admit mode is set before completing, because the completion screen reads it to
        // decide whether to show the button.
        settings().edit().putString(Preferences.prefAdmitOrder, Preferences.prefAdmitOrderButton).commit()
        val done = complete(listing)
        val admit = done.findViewById<View>(R.id.admitButton)
        assertTrue(admit.isShown)

        val server = App.instance.externalApiManager
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        // An admit that fails leaves the button enabled for another try.
        admitAndWait(done, admit)
        assertEquals(done.getString(R.string.checking_in_failed_check_connection), ShadowToast.getTextOfLatestToast())
        assertTrue(admit.isEnabled)

        App.instance.externalApiManager = server
        admitAndWait(done, admit)
        assertEquals(done.getString(R.string.tickets_checked_in), ShadowToast.getTextOfLatestToast())
        // After a successful admit the button is disabled, so the tickets cannot be admitted
        // twice.
        assertFalse(admit.isEnabled)
    }

    @Test
    fun autoAdmitAdmitsByItselfAfterCompletion() {
        val listing = signInWithBasket()
        settings().edit().putString(Preferences.prefAdmitOrder, Preferences.prefAdmitOrderAuto).commit()
        val done = complete(listing)
        // In automatic mode no button is shown, and the admit toast appears with no tap.
        assertFalse(done.findViewById<View>(R.id.admitButton).isShown)
        Host.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(done.getString(R.string.tickets_checked_in), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun kioskPrintsByItself() {
        val listing = signInWithBasket()
        App.instance.mainManager.startKioskMode(listing)
        // Taking the kiosk welcome intent off the queue lets complete pick up the completion
        // screen as the next started activity.
        shadowOf(listing).nextStartedActivity // the kiosk's welcome screen, left unopened
        ReceiptPrinter.clear()
        complete(listing)
        // A QR line is printed without pressing print.
        assertTrue(ReceiptPrinter.records.any { it.startsWith("qr ") })
    }

    @Test
    fun closingTheKioskScreenBeforeTheAdmitAnswersOrTheNextSaleStartsNothing() {
        val listing = signInWithBasket()
        settings().edit().putString(Preferences.prefAdmitOrder, Preferences.prefAdmitOrderButton).commit()
        App.instance.mainManager.startKioskMode(listing)
        shadowOf(listing).nextStartedActivity // the kiosk's welcome screen, left unopened
        App.instance.sharedData.completePayment(listing, ExternalApiManager.cash)
        val screen = Robolectric.buildActivity(PaymentCompletionActivity::class.java, shadowOf(listing).nextStartedActivity).setup()
        Host.waitFor { screen.get().findViewById<View>(R.id.paymentCompletion).isShown }
        // Closed before the admit answers and within the 4 seconds before the next sale would start.
        assertEquals(emptyList<Throwable>(), Host.uncaught {
            Host.holdAnswers {
                screen.get().findViewById<View>(R.id.admitButton).performClick()
                dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // The screen is destroyed while the admit answer is still held back.
                screen.pause().stop().destroy()
            }
            // Five seconds of main looper time passes the 4-second delay before the next sale
            // would start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        })
        // No activity was started from the destroyed screen.
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun sellAndBuyMoreStartAFreshOrder() {
        val listing = signInWithBasket()
        App.instance.sharedData.customerName = "Lee Again"
        App.instance.sharedData.customerEmail = "lee.again@example.test"
        val done = complete(listing)

        val buyMore = done.findViewById<View>(R.id.buyMoreButton)
        assertTrue(buyMore.isShown)
        buyMore.performClick()
        assertTicketSelection(shadowOf(done).nextStartedActivity)
        // Buy more keeps the customer, so the next order can reuse them.
        assertEquals("Lee Again", App.instance.sharedData.customerName)

        done.findViewById<View>(R.id.sellButton).performClick()
        assertTicketSelection(shadowOf(done).nextStartedActivity)
        // Sell starts over for a new customer, clearing both name and email.
        assertNull(App.instance.sharedData.customerName)
        assertNull(App.instance.sharedData.customerEmail)
    }

    @Test
    fun cashDrawerButtonOpensTheDrawer() {
        val done = complete(signInWithBasket())
        val drawer = done.findViewById<View>(R.id.cashDrawerButton)
        assertTrue(drawer.isShown)
        ReceiptPrinter.clear()
        drawer.performClick()
        // The drawer button records exactly one line and prints nothing.
        assertEquals(listOf("drawer opened"), ReceiptPrinter.records)
    }

    /**
     * Both buttons must lead to ticket selection with the basket cleared and its count at zero.
     */
    private fun assertTicketSelection(intent: Intent) {
        assertEquals(TicketSelectionActivity::class.java.name, intent.component?.className)
        assertNull(App.instance.sharedData.basket)
        assertEquals(0, App.instance.sharedData.basketCount)
    }

    private fun admitAndWait(done: Activity, admit: View) {
        // Resetting toasts first makes the wait below see only the toast from this admit.
        ShadowToast.reset()
        admit.performClick()
        val ask = dialog()!!
        assertEquals(done.getString(R.string.admit_all_tickets_confirmation), message(ask))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * The default shared preferences are the ones the screen reads for the admit mode.
     */
    private fun settings() = PreferenceManager.getDefaultSharedPreferences(App.instance)

    /** Pays in cash as the cash screen does and returns the completion screen once it confirms. */
    private fun complete(listing: Activity): Activity {
        // completePayment starts the completion screen from the listing, as the cash screen does.
        App.instance.sharedData.completePayment(listing, ExternalApiManager.cash)
        val done = Host.next(listing)
        Host.waitFor { done.findViewById<View>(R.id.paymentCompletion).isShown }
        return done
    }

    private fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    companion object {
        /**
         * Signs in and, as the ticket screen's + button does, puts an adult stalls ticket in the
         * basket through SharedData's sync; returns the listing.
         */
        fun signInWithBasket(): Activity {
            // Host.openListing signs in and returns the listing screen.
            val listing = Host.openListing()
            App.instance.sharedData.changeTicketQuantity(101, null, null, 10, 1, 11) {}
            // Waits until the basket exists and no sync is pending, so the payment uses a settled
            // basket.
            Host.waitFor { App.instance.sharedData.basket != null && !App.instance.sharedData.isBasketSyncInProgress }
            return listing
        }
    }
}
