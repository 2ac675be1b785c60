/*
 * Robolectric tests of the cash keypad screen, CustomValueSelectorActivity. cashScreen reaches it
 * the way a user would: listing, ticket screen, basket and the Cash button, waiting at each
 * asynchronous step. Key taps build an amount in cents, digit by digit, and the confirm button
 * compares it with the total. Confirming stores change and the payment method in
 * App.instance.sharedData, then completion shows that change.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.order.BasketActivity
import com.solrira.boxoffice.payment.CustomValueSelectorActivity
import com.solrira.boxoffice.payment.PaymentCompletionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.printer.ReceiptPrinter

@RunWith(RobolectricTestRunner::class)
class CashPaymentTest {

    @Test
    fun keypadShowsCashTotalAndChange() {
        val screen = cashScreen()
        assertEquals("Total: $5.00", text(screen, R.id.totalValue))
        // Keys build a cent amount: 4, 9, 9 give 499, shown as $4.99.
        tap(screen, R.id.btn4, R.id.btn9, R.id.btn9)
        assertEquals("Cash: $4.99", text(screen, R.id.priceInputValue))
        val confirm = screen.findViewById<TextView>(R.id.confirmButton)
        assertEquals(screen.getString(R.string.enter_cash_collected_short), confirm.text.toString())
        // 499 is below the 500 total, so confirm shows a prompt and stays disabled.
        assertFalse(confirm.isEnabled)

        // The cancel key drops the last digit: 49, then 490.
        tap(screen, R.id.btnCancel, R.id.btn0)
        assertEquals("Cash: $4.90", text(screen, R.id.priceInputValue))
        // Three more cancels take 490 down to 49, then 4, then 0. Then 8, 0, 0 give 800, or $8.00.
        tap(screen, R.id.btnCancel, R.id.btnCancel, R.id.btnCancel, R.id.btn8, R.id.btn0, R.id.btn0)
        assertEquals("Cash: $8.00", text(screen, R.id.priceInputValue))
        // The change is 800 minus 500, which is 300 cents.
        assertEquals("Change $3.00", confirm.text.toString())
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun confirmKeepsChangeAndCompletesTheOrderInCash() {
        val screen = cashScreen()
        val confirm = screen.findViewById<View>(R.id.confirmButton)
        // This enters 3 cents, well below the total.
        tap(screen, R.id.btn3)
        confirm.performClick()
        // A tap on confirm with too little cash gives a toast and starts nothing.
        assertEquals(screen.getString(R.string.enter_cash_collected), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).peekNextStartedActivity())

        // One cancel clears the 3, then 1, 0, 0, 0 give 1000 cents. That leaves 500 cents of
        // change, the 500L checked below.
        tap(screen, R.id.btnCancel, R.id.btn1, R.id.btn0, R.id.btn0, R.id.btn0)
        confirm.performClick()
        assertEquals(500L, App.instance.sharedData.change)
        assertEquals("cash", App.instance.sharedData.paymentMethod)
        val completion = Host.next(screen)
        assertEquals(PaymentCompletionActivity::class.java, completion.javaClass)
        // Completion fills in asynchronously, so the test waits for its view before reading the
        // order details.
        Host.waitFor { completion.findViewById<View>(R.id.paymentCompletion).isShown }
        assertTrue(text(completion, R.id.orderDetailsLabel).endsWith("Change $5.00"))
    }

    @Test
    fun cashDrawerButtonOpensTheDrawer() {
        val screen = cashScreen()
        val drawer = screen.findViewById<View>(R.id.cashDrawerButton)
        assertTrue(drawer.isShown)
        // Earlier tests may have left records, so the printer records are cleared before the
        // click.
        ReceiptPrinter.clear()
        drawer.performClick()
        assertEquals(listOf("drawer opened"), ReceiptPrinter.records)
    }

    /**
     * Signs in, opens the event on the listing, adds a programme with its + button, opens the basket
     * from the basket bar and pays in cash: the cash screen.
     */
    private fun cashScreen(): Activity {
        val listing = Host.openListing()
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // The listing loads asynchronously, so the test waits until the event's row exists.
        Host.waitFor { row(list, "Winter Jazz Night") != null }
        row(list, "Winter Jazz Night")!!.performClick()
        val tickets = Host.next(listing)
        Host.waitFor { !tickets.findViewById<View>(R.id.progressBar).isShown }
        val container = tickets.findViewById<ViewGroup>(R.id.ticketsContainer)
        val programme = (0 until container.childCount).map { container.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameLabel)?.text == "Programme" }
        programme.findViewById<View>(R.id.incrementButton).performClick()
        // The ticket screen's basket button is tapped only after the basket exists and its sync
        // has finished.
        Host.waitFor { App.instance.sharedData.basket != null && !App.instance.sharedData.isBasketSyncInProgress }
        tickets.findViewById<View>(R.id.basketButton).performClick()
        val basket = Host.next(tickets)
        assertEquals(BasketActivity::class.java, basket.javaClass)
        basket.findViewById<View>(R.id.cashButton).performClick()
        val cash = Host.next(basket)
        assertEquals(CustomValueSelectorActivity::class.java, cash.javaClass)
        return cash
    }

    /**
     * Matches a row by its name label and returns its mainView, the part that takes the click.
     */
    private fun row(list: RecyclerView, name: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == name }
            ?.findViewById(R.id.mainView)

    /**
     * Keys are clicked in the order given.
     */
    private fun tap(screen: Activity, vararg keys: Int) = keys.forEach { screen.findViewById<View>(it).performClick() }

    /**
     * Returns a TextView's current text as a String.
     */
    private fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()
}
