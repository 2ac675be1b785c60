/*
 * Robolectric tests of OrderListActivity and OrderDetailsActivity against the seeded backend.
 * openList signs in and opens the list from the listing's menu; rows forces the RecyclerView to
 * lay out every row so assertions can read them all. search types a query and polls the rows until
 * a condition holds, open taps a row and waits for the details to load, and openOrder combines the
 * two. newOrder completes a fresh cash order through ExternalApiManager, so refund tests leave the
 * preset orders unchanged. Connection loss is simulated by swapping
 * App.instance.externalApiManager for one aimed at loopback port 9; results of actions are read
 * from toasts.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.order.OrderDetailsActivity
import com.solrira.boxoffice.order.OrderListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.printer.ReceiptPrinter
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The order list and details. The stand-in's seed has two preset orders, the oldest: 7001 (Ann
 * Example, USD, two "Adult entry" and a "Programme") and 7002 (no customer, EUR, one "Wristband
 * entry"); each ticket carries a booking fee.
 */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /** Signs in and opens the order list from the listing's menu; [offline] cuts the connection first. */
    private fun openList(offline: Boolean = false): Activity {
        val splash = Host.signIn()
        Host.waitFor { splash.isFinishing }
        // The manager is swapped after the splash finishes but before the list opens, so the
        // list's first load fails.
        if (offline) App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        val listing = Host.next(splash)
        assertTrue(shadowOf(listing).clickMenuItem(R.id.menu_orders))
        val list = Host.next(listing)
        assertEquals(OrderListActivity::class.java, list.javaClass)
        // Rows are awaited only when online; offline the list never gets any.
        if (!offline) Host.waitFor { rows(list).isNotEmpty() }
        return list
    }

    /** The list's rows, all laid out at once. */
    private fun rows(list: Activity): List<View> {
        val view = list.findViewById<RecyclerView>(R.id.recyclerView)
        // An exact 1000 by 20000 pixel area lets the RecyclerView bind every row instead of only
        // the visible ones, as long as all rows fit within 20000 pixels.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 20000)
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Types [query] into the search and waits for the server's answer to hold [done]. */
    private fun search(list: Activity, query: String, done: (List<View>) -> Boolean) {
        // Passing false changes the query without submitting it; the tests rely on that change
        // alone to trigger the server search.
        list.findViewById<SearchView>(R.id.searchView).setQuery(query, false)
        Host.waitFor { done(rows(list)) }
    }

    /** Taps [row] and returns the details screen it opens, loaded. */
    private fun open(list: Activity, row: View): Activity {
        row.findViewById<View>(R.id.mainView).performClick()
        val details = Host.next(list)
        assertEquals(OrderDetailsActivity::class.java, details.javaClass)
        // A non-empty main label means the order has loaded.
        Host.waitFor { text(details.window.decorView, R.id.mainLabel).isNotEmpty() }
        return details
    }

    /** Opens order [id], found by a search on the server. */
    private fun openOrder(id: String, list: Activity = openList()): Activity {
        // An id search must narrow the list to exactly one row, which single() then takes.
        search(list, id) { it.size == 1 }
        return open(list, rows(list).single())
    }

    /** An order of its own: one stream ticket, paid in cash; returns its reference. */
    private fun newOrder(): String {
        var reference: String? = null
        // The order is completed inside the basket callback, so completion starts only once the
        // basket exists; it is paid in cash for a named customer.
        App.instance.externalApiManager.basketItems(null, 1, 501, 1, null) { basket ->
            App.instance.externalApiManager.ordersComplete(basket.body()!!.id, "cash", "rita@example.test", "Rita Refund") {
                reference = it.body()!!.reference
            }
        }
        Host.waitFor { reference != null }
        return reference!!
    }

    private fun waitForToast(text: String) = Host.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun listShowsReferenceCustomerTotalInOrderCurrencyDateAndBadge() {
        val list = openList()
        // The two preset orders are the oldest, so they are the last two rows; the newer 7002, in
        // euros, comes before 7001.
        val (euro, dollar) = rows(list).takeLast(2)
        assertTrue(text(dollar, R.id.reference).matches(Regex("[A-Z0-9]{6}")))
        assertEquals("Ann Example", text(dollar, R.id.name))
        // The total is shown in the order's own currency, not the device's.
        assertEquals("$38.00", text(dollar, R.id.total))
        // The preset orders carry today's date in dd.MM.yy form.
        assertTrue(text(dollar, R.id.date).startsWith(SimpleDateFormat("dd.MM.yy ").format(Date())))
        assertTrue(dollar.findViewById<View>(R.id.statusCompleted).isShown)
        assertFalse(dollar.findViewById<View>(R.id.statusRefunded).isShown)
        assertEquals("", text(euro, R.id.name))
        assertEquals("€19.30", text(euro, R.id.total))
        assertEquals(View.GONE, list.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.emptyData).visibility)
    }

    @Test
    fun withoutConnectionTheListShowsNoConnection() {
        val list = openList(offline = true)
        // A lost connection shows the no-connection view, not the backend failure view.
        Host.waitFor { list.findViewById<View>(R.id.noConnection).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.failureBackend).visibility)
        assertTrue(rows(list).isEmpty())
    }

    @Test
    fun searchAsksTheServerAndClearedSearchListsAll() {
        val list = openList()
        val all = rows(list).size
        // The id is not on the rows; only the server can match it.
        search(list, "7001") { it.size == 1 }
        assertEquals("Ann Example", text(rows(list).single(), R.id.name))
        // Clearing the search brings back exactly as many rows as the unfiltered list had.
        search(list, "") { it.size == all }
        search(list, "no-such-order") { it.isEmpty() }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.emptyData).visibility)
    }

    @Test
    fun anEarlierSearchAnsweringLateDoesNotReplaceTheLaterOne() {
        val list = openList()
        val server = App.instance.externalApiManager
        // The answer to "70", which matches both preset orders, lands after the one to "7001".
        Host.holdAnswers {
            list.findViewById<SearchView>(R.id.searchView).setQuery("70", false)
            App.instance.externalApiManager = server
            search(list, "7001") { it.size == 1 }
        }
        assertEquals("Ann Example", text(rows(list).single(), R.id.name))
    }

    @Test
    fun detailsShowTotalsCustomerPaymentAndOneRowPerItemOrNoConnection() {
        val list = openList()
        val details = openOrder("7001", list)
        val lines = text(details.window.decorView, R.id.mainLabel).lines()
        assertTrue(lines[0].matches(Regex("Order reference: [A-Z0-9]{6}")))
        // Net plus tax gives the total: 31.67 plus 6.33 is 38.00.
        assertEquals(listOf("Net: $31.67", "Tax: $6.33", "Total: $38.00"), lines.subList(1, 4))
        assertTrue(lines[4].startsWith("Completed on: "))
        assertEquals(listOf("Customer: Ann Example", "Payment method: cash"), lines.subList(5, 7))

        val items = details.findViewById<LinearLayout>(R.id.orderItems)
        val rows = (0 until items.childCount).map { items.getChildAt(it) }
        // Each item row shows the event and ticket name on two lines, with its own price.
        assertEquals(listOf("Harbour Food Festival\nAdult entry" to "$15.00", "Harbour Food Festival\nAdult entry" to "$15.00",
                "Winter Jazz Night\nProgramme" to "$5.00"),
                rows.take(3).map { text(it, R.id.nameLabel) to text(it, R.id.priceLabel) })
        // Every item row has a barcode and full opacity, so no item of this order is dimmed.
        assertTrue(rows.all { text(it, R.id.barcodeLabel).isNotEmpty() && it.alpha == 1f })

        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        // Opening the same order offline makes the details show a connection toast.
        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        Host.next(list)
        waitForToast("Make sure you have an internet connection.")
    }

    @Test
    fun answersLandingAfterLeavingTheDetailsAreDropped() {
        val list = openList()
        // A new order is used so that the refund does not change the preset orders.
        search(list, newOrder()) { it.size == 1 }
        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // The same intent builds two details screens: this one is loaded, and the other is
        // destroyed before its load answers.
        val loaded = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup()
        Host.waitFor { text(loaded.get().window.decorView, R.id.mainLabel).isNotEmpty() }
        assertEquals(emptyList<Throwable>(), Host.uncaught {
            // Left before the order loads, and before the refund answers.
            Host.holdAnswers {
                Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().pause().stop().destroy()
                // The refund is requested and the screen destroyed before the answer arrives.
                loaded.get().findViewById<View>(R.id.refundButton).performClick()
                loaded.pause().stop().destroy()
            }
        })

        // The refund went through all the same.
        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        Host.next(list)
        // Reopening the order shows that the refund reached the server.
        waitForToast("This order is already refunded.")
    }

    @Test
    fun resendShowsSentOrFailureToast() {
        val list = openList()
        openOrder("7001", list).findViewById<View>(R.id.resendButton).performClick()
        waitForToast("Confirmation email sent")
        // The stand-in refuses to resend for an order without a customer email.
        search(list, "") { it.size > 1 }
        openOrder("7002", list).findViewById<View>(R.id.resendButton).performClick()
        waitForToast("Sending the confirmation email failed")
    }

    @Test
    fun reprintPrintsTheOrderOnThePrinter() {
        val details = openOrder("7001")
        // The first three item rows hold the barcodes of the order's three items.
        val barcodes = details.findViewById<LinearLayout>(R.id.orderItems).let { items ->
            (0 until 3).map { text(items.getChildAt(it), R.id.barcodeLabel) }
        }
        ReceiptPrinter.clear()
        details.findViewById<View>(R.id.printButton).apply { assertTrue(isShown) }.performClick()
        // Each barcode is printed as one QR record with size 10 and error level 3, in row order,
        // and no other QR records are printed.
        assertEquals(barcodes.map { "qr size=10 errorLevel=3 \"$it\"" }, ReceiptPrinter.records.filter { it.startsWith("qr") })
        assertTrue(ReceiptPrinter.records.any { "Adult entry $15.00" in it })
    }

    @Test
    fun refundDisablesTheButtonListShowsItRefundedAndItNoLongerOpens() {
        val list = openList()
        // A fresh order is used, as the refund cannot be undone.
        search(list, newOrder()) { it.size == 1 }

        val details = open(list, rows(list).single())
        val refund = details.findViewById<View>(R.id.refundButton)
        assertTrue(refund.isEnabled)
        refund.performClick()
        waitForToast("Order refunded")
        // The refund button is disabled once the refund succeeds.
        assertFalse(refund.isEnabled)

        // Back on the list, pulled to refresh.
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field and
        // called directly, as a pull to refresh would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        Host.waitFor { rows(list).single().findViewById<View>(R.id.statusRefunded).isShown }
        assertFalse(rows(list).single().findViewById<View>(R.id.statusCompleted).isShown)

        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        // Opening a refunded order shows a toast and finishes the details screen at once.
        val again = Host.next(list)
        waitForToast("This order is already refunded.")
        assertTrue(again.isFinishing)
    }
}
