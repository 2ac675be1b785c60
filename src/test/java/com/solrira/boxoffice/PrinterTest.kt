/*
 * Drives a completed cash order to its print button and checks each record the stubbed receipt
 * printer keeps. The order is printed twice: first with the receipt and a cut after every ticket,
 * then without the receipt and with a single cut after the order. A second test taps the settings
 * row for the cash drawer, first with the drawer connected and then disconnected. Print settings
 * are written to the app's preferences and the default shared preferences before each click.
 * ReceiptPrinter.clear() comes before each print, so the records hold only that print.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.printer.ReceiptPrinter

@RunWith(RobolectricTestRunner::class)
class PrinterTest {

    @Test
    fun printingAnOrderPrintsTicketsReceiptAndCutsAsSet() {
        val listing = signInWithBasket()
        App.instance.sharedData.customerName = "Sam Printer"
        App.instance.sharedData.customerEmail = "sam.printer@example.test"
        App.instance.sharedData.completePayment(listing, ExternalApiManager.cash)
        val done = Host.next(listing)
        Host.waitFor { done.findViewById<View>(R.id.paymentCompletion).isShown }
        val reference = done.findViewById<TextView>(R.id.confirmationNumberLabel).text.toString()

        App.instance.preferences.printReceiptEnabled = true
        // commit() writes synchronously, so the cutting choice is stored before the print button
        // is tapped.
        settings().edit().putString(Preferences.prefCuttingPaper, Preferences.prefCuttingPaperAfterEachTicket).commit()
        ReceiptPrinter.clear()
        done.findViewById<View>(R.id.printButton).performClick()
        val lines = printed()
        // One ticket for the stalls ticket and one for the programme; the booking fee is only on the
        // receipt.
        val (adult, programme) = lines.filter { it.startsWith("qr ") }.map { it.substringAfter('"').dropLast(1) }
        assertEquals(text("centre", 32, "\\nWinter Jazz Night\\n"), lines[0])
        assertTrue(lines[1].contains("\"Harbour Hall\\n")) // then the event's time
        assertEquals(text("left", 28, "Stalls - Adult $35.00\\n"), lines[2])
        assertTrue(lines[3].contains("\"Seat: Stalls, Seat "))
        // Each ticket ends with four records: the customer's name, a QR of its code, the code as
        // text and, with cutting after each ticket, a cut. The stalls ticket fills indices 0 to 7.
        // The programme ticket has no seat line; it starts at index 8 and ends with its cut at
        // index 14.
        assertEquals(listOf(text("left", 28, "Sam Printer\\n"), qr(adult), text("centre", 32, "\\n$adult"), "cut"),
            lines.subList(4, 8))
        assertEquals(listOf(text("left", 28, "Programme $5.00\\n"), text("left", 28, "Sam Printer\\n"), qr(programme),
            text("centre", 32, "\\n$programme"), "cut"), lines.subList(10, 15))
        // The receipt starts right after the programme ticket's cut, at index 15, with the
        // reference read from the completion screen.
        assertEquals(text("centre", 32, "Order ref: $reference"), lines[15])
        assertTrue(lines.contains(text("right", 28, "$adult $35.00")))
        assertTrue(lines.contains(text("right", 28, "$programme $5.00")))
        // The total is $35.00 + $5.00 plus the booking fee, so the fee is 41.50 - 40.00 = 1.50.
        // Net plus tax gives the total back: 34.58 + 6.92 = 41.50.
        assertEquals(listOf(text("right", 32, "Net $34.58"), text("right", 32, "Tax $6.92"),
            text("right", 32, "Total $41.50", bold = true), "cut"), lines.takeLast(4))

        App.instance.preferences.printReceiptEnabled = false
        settings().edit().putString(Preferences.prefCuttingPaper, Preferences.prefCuttingPaperAfterOrder).commit()
        ReceiptPrinter.clear()
        done.findViewById<View>(R.id.printButton).performClick()
        // Without the receipt and with one cut per order, the same two tickets print with their
        // cuts at 7 and 14 dropped and one cut at the end: 7 + 6 + 1 = 14 records.
        assertEquals(lines.subList(0, 7) + lines.subList(8, 14) + "cut", printed())
    }

    @Test
    fun cashDrawerOpensOrShowsWhyNot() {
        val listing = Host.openListing()
        shadowOf(listing).clickMenuItem(R.id.menu_settings)
        val settings = Host.next(listing) as FragmentActivity
        val fragment = settings.supportFragmentManager.findFragmentByTag("settings_fragment") as PreferenceFragmentCompat
        // The drawer row is found by its key on the fragment the settings screen tags
        // "settings_fragment".
        val drawer = fragment.findPreference<Preference>("cash_drawer_id")!!

        ReceiptPrinter.clear()
        drawer.performClick()
        assertEquals(listOf("drawer opened"), ReceiptPrinter.records)
        // A drawer that opens leaves no toast behind.
        assertNull(ShadowToast.getLatestToast())

        ReceiptPrinter.drawerConnected = false
        try {
            drawer.performClick()
        } finally {
            // Restored in finally, so later tests find the drawer connected even if the click
            // throws.
            ReceiptPrinter.drawerConnected = true
        }
        assertEquals("drawer not opened (no drawer connected)", ReceiptPrinter.records.last())
        assertEquals("The cash drawer did not open", ShadowToast.getTextOfLatestToast())
    }

    private fun settings() = PreferenceManager.getDefaultSharedPreferences(App.instance)

    /** What the printer did, without the blank feed lines. */
    private fun printed() = ReceiptPrinter.records.filter { !it.endsWith("\"\\n\"") }

    private fun text(align: String, size: Int, text: String, bold: Boolean = false) =
        "text align=$align size=$size.0 bold=$bold underline=false \"$text\""

    private fun qr(data: String) = "qr size=10 errorLevel=3 \"$data\""

    /** Adds a programme to the basket the order completion tests start from; returns the listing. */
    private fun signInWithBasket(): Activity {
        val listing = OrderCompletionTest.signInWithBasket()
        val data = App.instance.sharedData
        // The test waits for the basket sync to end, so the programme is in the synced basket
        // before the payment is completed.
        data.changeTicketQuantity(104, null, null, 5, 1, null) {}
        Host.waitFor { !data.isBasketSyncInProgress }
        return listing
    }
}
