/*
 * Robolectric tests of the basket screen. Each test first builds a basket on the ticket screen
 * with the TicketSelectionTest helpers, waits for the basket sync, and only then opens the basket
 * through the basket bar. Results are checked in the views and in App.instance.sharedData and
 * preferences: line rows, bundle rows, fees, totals, customer fields, and which screen or dialog
 * each payment button leads to. Preferences are changed mid-test to switch between the cash and
 * card paths.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrira.boxoffice.TicketSelectionTest.Companion.applyCode
import com.solrira.boxoffice.TicketSelectionTest.Companion.children
import com.solrira.boxoffice.TicketSelectionTest.Companion.openEvent
import com.solrira.boxoffice.TicketSelectionTest.Companion.row
import com.solrira.boxoffice.TicketSelectionTest.Companion.tap
import com.solrira.boxoffice.TicketSelectionTest.Companion.text
import com.solrira.boxoffice.TicketSelectionTest.Companion.waitForSync
import com.solrira.boxoffice.order.BasketActivity
import com.solrira.boxoffice.payment.CustomValueSelectorActivity
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import com.solrira.boxoffice.ui.main.PurchaseSummaryActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BasketTest {

    @Test
    fun basketListsLinesBundlesFeesTotalAndDiscount() {
        // Adds a bundle, a pass and a discount code, so one basket shows bundle contents, a fee
        // and a discount at once.
        val tickets = openEvent("Harbour Food Festival")
        tap(tickets, "Tasting bundle", R.id.incrementButton)
        waitForSync(tickets)
        tap(tickets, "Festival pass", R.id.incrementButton)
        waitForSync(tickets)
        applyCode(tickets, "FEST5")
        // The discount arrives through the basket sync, so the test waits for it before opening
        // the basket.
        Host.waitFor { App.instance.sharedData.basket?.discount != null }
        val basket = openBasket(tickets)

        // The bundle's contents are a row of their own right after the bundle, and the booking fee
        // comes last.
        assertEquals(
            listOf("Harbour Food Festival\nTasting bundle", "Tasting token  ×1", "Harbour Food Festival\nFestival pass", "Booking fee"),
            children(basket).map { text(it, R.id.nameLabel) })
        // The row at index 1 is the bundle's content row; its bundle bar marks it as part of the
        // bundle above.
        assertTrue(children(basket)[1].findViewById<View>(R.id.bundleBar).isShown)
        val fee = children(basket)[3]
        assertEquals("2", text(fee, R.id.quantityLabel))
        // The fee row has no + button, so the fee quantity can't be raised by hand.
        assertFalse(fee.findViewById<View>(R.id.incrementButton).isShown)
        assertEquals("Total: €81.10, Discount: €4.50", text(basket, R.id.basketTotalLabel))
        // The count label shows 2 here, the same number as the fee row's quantity.
        assertEquals("2", text(basket, R.id.basketCountLabel))
    }

    @Test
    fun plusAndMinusOnALineRedrawTheBasketUntilItEmpties() {
        val basket = openBasket(openEventWith("Programme"))

        // + raises the quantity from 1 to 2 at once, before the sync finishes.
        tap(basket, "Winter Jazz Night\nProgramme", R.id.incrementButton)
        assertEquals("2", text(row(basket, "Winter Jazz Night\nProgramme")!!, R.id.quantityLabel))
        // Cash stays disabled while the changed basket syncs and turns on again when the sync is
        // done.
        assertFalse(basket.findViewById<View>(R.id.cashButton).isEnabled)
        Host.waitFor { basket.findViewById<View>(R.id.cashButton).isEnabled }
        // Two programmes give $10.00, twice the $5.00 single-programme total that the card and
        // cash tests show.
        assertEquals("Total: $10.00", text(basket, R.id.basketTotalLabel))

        // Two presses take the quantity from 2 to 1 and then to 0, which empties the basket.
        tap(basket, "Winter Jazz Night\nProgramme", R.id.decrementButton)
        tap(basket, "Winter Jazz Night\nProgramme", R.id.decrementButton)
        assertEquals(basket.getString(R.string.basket_empty), ShadowToast.getTextOfLatestToast())
        // An empty basket shows the toast and closes the screen.
        assertTrue(basket.isFinishing)
    }

    @Test
    fun customerDetailsAreKeptAndCheckedBeforePaying() {
        val basket = openBasket(openEventWith("Programme"))
        val name = basket.findViewById<EditText>(R.id.nameField)
        val email = basket.findViewById<EditText>(R.id.emailField)

        // Typing is copied into sharedData at once, before any payment is tried.
        name.setText("Ann Example")
        assertEquals("Ann Example", App.instance.sharedData.customerName)
        pay(basket, R.id.cashButton)
        // A name without an email blocks payment.
        assertEquals(basket.getString(R.string.email_blank_when_name_provided), ShadowToast.getTextOfLatestToast())

        email.setText("ann@")
        // An email without a full domain draws the invalid-email message.
        pay(basket, R.id.cashButton)
        assertEquals(basket.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast())

        email.setText("ann@example.test")
        // With a valid email, a one-character name draws the name-blank message.
        name.setText("A")
        pay(basket, R.id.cashButton)
        assertEquals(basket.getString(R.string.name_blank_when_email_provided), ShadowToast.getTextOfLatestToast())
        assertEquals("ann@example.test", App.instance.sharedData.customerEmail)
        // None of the three failed checks started another screen.
        assertNull(shadowOf(basket).nextStartedActivity)
    }

    @Test
    fun cashOpensTheCashScreenOrCompletesWithoutChangeWhenCashInputIsOff() {
        val basket = openBasket(openEventWith("Programme"))
        // Card payment is off in the default preferences, so the card button is hidden.
        assertFalse(basket.findViewById<View>(R.id.cardButton).isShown)
        pay(basket, R.id.cashButton)
        assertEquals(CustomValueSelectorActivity::class.java, Host.next(basket).javaClass)

        // With cash input off, Cash skips the keypad screen.
        App.instance.preferences.cashInputEnabled = false
        // A stale change value is set here to show that this path clears it.
        App.instance.sharedData.change = 500
        pay(basket, R.id.cashButton)
        assertEquals(PaymentCompletionActivity::class.java.name, shadowOf(basket).nextStartedActivity.component?.className)
        assertEquals("cash", App.instance.sharedData.paymentMethod)
        // No cash was counted on this path, so change is reset to null.
        assertNull(App.instance.sharedData.change)
    }

    @Test
    fun cardOpensTheCardFormOrWithoutAReaderTheNotConnectedDialog() {
        val tickets = openEventWith("Programme")
        // Set before the basket opens, so the card button is shown.
        App.instance.preferences.cardPaymentEnabled = true
        val basket = openBasket(tickets)
        pay(basket, R.id.cardButton)
        assertEquals(ScanCreditCardActivity::class.java.name, shadowOf(basket).nextStartedActivity.component?.className)

        App.instance.preferences.cardPaymentEnabled = false
        // The terminal path needs a connected reader. None is connected in this test, so a dialog
        // shows instead of a new screen.
        App.instance.preferences.terminalPaymentEnabled = true
        pay(basket, R.id.cardButton)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(basket.getString(R.string.terminal_is_not_connected), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(basket).nextStartedActivity)
    }

    @Test
    fun zeroTotalCompletesAtOnceWithTheChosenMethod() {
        val tickets = openEvent("Harbour Food Festival")
        App.instance.preferences.cardPaymentEnabled = true
        // This item gives a basket whose total is zero.
        tap(tickets, "Staff guest list", R.id.incrementButton)
        waitForSync(tickets)
        val basket = openBasket(tickets)

        pay(basket, R.id.cardButton)
        assertEquals(PaymentCompletionActivity::class.java.name, shadowOf(basket).nextStartedActivity.component?.className)
        // With nothing to charge, the card button goes straight to completion and records this
        // method without opening the card form.
        assertEquals("card-not-present-online", App.instance.sharedData.paymentMethod)
    }

    @Test
    fun purchaseSummaryOpensWhenStarted() {
        // Starts the summary screen on its own, with no order flow before it.
        val summary = Host.start(Intent(RuntimeEnvironment.getApplication(), PurchaseSummaryActivity::class.java))
        assertTrue(summary.findViewById<View>(R.id.message).isShown)
    }

    /** Opens the first listed event and adds one of the named item. */
    private fun openEventWith(item: String): Activity {
        val tickets = openEvent("Winter Jazz Night")
        tap(tickets, item, R.id.incrementButton)
        waitForSync(tickets)
        return tickets
    }

    /** Taps the basket bar of the ticket screen and returns the basket screen. */
    private fun openBasket(tickets: Activity): Activity {
        // The basket bar is what opens the basket screen.
        tickets.findViewById<View>(R.id.basketView).performClick()
        val basket = Host.next(tickets)
        assertEquals(BasketActivity::class.java, basket.javaClass)
        return basket
    }

    /**
     * Performs a click on the given payment button of the basket screen.
     */
    private fun pay(basket: Activity, button: Int) = basket.findViewById<View>(button).performClick()
}
