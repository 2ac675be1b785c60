/*
 * Opens events from the listing and checks the ticket screen: its sections and ticket rows, the
 * badges and quantity controls each row shows, area filtering, quantity steps, discount codes,
 * currency changes and the basket bar. A tap changes the local quantity first. The basket button
 * stays disabled while the basket syncs, so waitForSync waits for it to be enabled before totals
 * are read. Rows are found by their name label among the direct children of the tickets container,
 * and section headers are the children without quantity controls. The companion's helpers are also
 * imported by the terminal test.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.order.BasketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TicketSelectionTest {

    @Test
    fun tappingAnEventLoadsItsSectionsAndTicketRows() {
        val screen = openEvent("Harbour Food Festival")

        assertTrue(text(screen, R.id.eventLabel).startsWith("Harbour Food Festival\n"))
        assertTrue(text(screen, R.id.eventLabel).endsWith("\nRiverside Park"))
        assertNotNull(row(screen, "Available for the whole event"))
        // The event's currency is EUR; badges follow the item's type, stock and sale window.
        val pass = row(screen, "Festival pass")!!
        assertEquals("€55.00", text(pass, R.id.priceLabel))
        assertTrue(pass.findViewById<View>(R.id.seasonBadge).isShown)
        assertTrue(text(pass, R.id.stockInfo).startsWith("Stock: "))
        assertTrue(row(screen, "Tasting bundle")!!.findViewById<View>(R.id.bundleBadge).isShown)
        assertTrue(row(screen, "Tasting token")!!.findViewById<View>(R.id.productBadge).isShown)
        val earlyBird = row(screen, "Early bird")!!
        assertTrue(earlyBird.findViewById<View>(R.id.offSaleBadge).isShown)
        // Off-sale and out-of-stock rows hide their quantity controls, while the pass keeps them.
        assertFalse(earlyBird.findViewById<View>(R.id.quantityGroupView).isShown)
        val tote = row(screen, "Tote bag")!!
        assertTrue(tote.findViewById<View>(R.id.outOfStockBadge).isShown)
        assertFalse(tote.findViewById<View>(R.id.quantityGroupView).isShown)
        assertTrue(pass.findViewById<View>(R.id.quantityGroupView).isShown)
        // Hidden items and the off-sale timeslot that hides itself are left out.
        assertNull(row(screen, "VIP lounge"))
        // Four section headers remain, and the last shows the out-of-stock badge.
        assertEquals(4, sections(screen).size)
        assertTrue(sections(screen).last().findViewById<View>(R.id.outOfStockBadge).isShown)
    }

    @Test
    fun tappingATimeslotHeaderShowsAndHidesItsTickets() {
        val screen = openEvent("Harbour Food Festival")
        // Child entry sits under a section that starts collapsed; each tap on its header toggles
        // the rows.
        assertNull(row(screen, "Child entry"))

        sections(screen)[1].performClick()
        assertNotNull(row(screen, "Child entry"))
        sections(screen)[1].performClick()
        assertNull(row(screen, "Child entry"))
    }

    @Test
    fun areaSpinnerFiltersTicketsAndKeepsTheAreaForTheBasket() {
        val screen = openEvent("Winter Jazz Night")
        val spinner = screen.findViewById<Spinner>(R.id.areaSpinner)
        Host.waitFor { spinner.isShown }
        // Spinner labels come from the adapter's own views, so they are read without opening the
        // dropdown.
        assertEquals("All areas", spinnerLabel(spinner, 0))
        assertEquals("Balcony", spinnerLabel(spinner, 2))

        spinner.setSelection(2)
        // Choosing Balcony filters the stalls rows out. The item then added keeps area 12 in the
        // local order.
        Host.waitFor { row(screen, "Stalls - Adult") == null }
        tap(screen, "Balcony - Adult", R.id.incrementButton)
        assertEquals(12L, App.instance.sharedData.localItems.single().areaId)
    }

    @Test
    fun quantitiesStepByMultiplesAndTheBasketFollows() {
        val screen = openEvent("Harbour Food Festival")
        sections(screen)[2].performClick()

        // One tap sets Group of two to 2, and the basket button stays disabled until the sync
        // finishes.
        tap(screen, "Group of two", R.id.incrementButton)
        assertEquals("2", text(row(screen, "Group of two")!!, R.id.quantityLabel))
        assertFalse(screen.findViewById<View>(R.id.basketButton).isEnabled)
        waitForSync(screen)
        // Two units and their booking fees, in the event's currency.
        assertEquals("€50.60", text(screen, R.id.basketTotalLabel))
        assertEquals("2", text(screen, R.id.basketCountLabel))

        tap(screen, "Group of two", R.id.decrementButton)
        // One decrement returns to 0. After the sync the basket is null and the total is zero.
        assertEquals("0", text(row(screen, "Group of two")!!, R.id.quantityLabel))
        waitForSync(screen)
        assertNull(App.instance.sharedData.basket)
        assertEquals("€0.00", text(screen, R.id.basketTotalLabel))
    }

    @Test
    fun basketSyncWithoutSalePermissionShowsTheToast() {
        // The steward user can open the event, but the basket sync is refused, so the toast shows
        // and no basket is kept.
        val screen = openEvent("Winter Jazz Night", "steward@harbourarts.test", "steward123")
        tap(screen, "Programme", R.id.incrementButton)
        val message = screen.getString(R.string.make_sure_you_have_permission_to_sell_tickets)
        Host.waitFor { ShadowToast.getTextOfLatestToast() == message }
        assertNull(App.instance.sharedData.basket)
    }

    @Test
    fun discountCodeNeedsABasketThenReportsInvalidAppliedAndNoConnection() {
        val screen = openEvent("Winter Jazz Night")
        screen.findViewById<View>(R.id.addCode).performClick()
        // With no basket yet, tapping add code only shows a toast.
        assertEquals(screen.getString(R.string.add_items_to_basket_before_adding_discount_code), ShadowToast.getTextOfLatestToast())

        tap(screen, "Programme", R.id.incrementButton)
        waitForSync(screen)
        assertEquals("$5.00", text(screen, R.id.basketTotalLabel))
        applyCode(screen, "NOPE")
        Host.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.discount_code_is_invalid) }
        // NOPE is rejected. SAVE10 then takes 10% off the $5.00 programme: 5.00 - 0.50 = 4.50.
        applyCode(screen, "SAVE10")
        Host.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.discount_code_applied_successfully) }
        assertEquals("$4.50", text(screen, R.id.basketTotalLabel))

        // With the client pointed at an address where no server answers, the same code fails with
        // the connection toast.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        applyCode(screen, "SAVE10")
        Host.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.discount_code_not_applied_check_connection) }
    }

    @Test
    fun pickingAnotherCurrencyResetsTheOrderAndRepricesTickets() {
        val screen = openEvent("Harbour Food Festival")
        assertEquals("EUR", text(screen, R.id.changeCurrencyLabel))
        tap(screen, "Festival pass", R.id.incrementButton)
        waitForSync(screen)
        App.instance.sharedData.customerName = "Ann Example"

        screen.findViewById<View>(R.id.changeCurrency).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog lists USD then EUR, so item 0 picks USD.
        assertEquals(listOf("USD", "EUR"), (0 until dialog.listView.count).map { dialog.listView.adapter.getItem(it).toString() })
        shadowOf(dialog.listView).performItemClick(0)

        assertEquals("USD", text(screen, R.id.changeCurrencyLabel))
        // After the switch the pass is repriced and its quantity reset, and the tote bag reads as
        // unavailable in USD. The basket is cleared, but the customer name stays.
        assertEquals("$60.00", text(row(screen, "Festival pass")!!, R.id.priceLabel))
        assertEquals("0", text(row(screen, "Festival pass")!!, R.id.quantityLabel))
        assertEquals(screen.getString(R.string.not_available_in_your_selected_currency), text(row(screen, "Tote bag")!!, R.id.priceLabel))
        assertNull(App.instance.sharedData.basket)
        assertEquals("Ann Example", App.instance.sharedData.customerName)
    }

    @Test
    fun aBasketAnswerLandingAfterACurrencyChangeIsDropped() {
        val screen = openEvent("Harbour Food Festival")
        // USD is picked before the basket answers.
        Host.holdAnswers {
            tap(screen, "Festival pass", R.id.incrementButton)
            screen.findViewById<View>(R.id.changeCurrency).performClick()
            shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        }

        assertNull(App.instance.sharedData.basket)
        assertEquals("USD", App.instance.sharedData.currentCurrency.attributes.code)
    }

    @Test
    fun restartOrderClearsTheLocalOrder() {
        val screen = openEvent("Winter Jazz Night")
        tap(screen, "Programme", R.id.incrementButton)
        waitForSync(screen)

        // Restart order resets the row quantity, the count and the total at once, without waiting
        // on a sync.
        screen.findViewById<View>(R.id.restartOrder).performClick()
        assertEquals("0", text(row(screen, "Programme")!!, R.id.quantityLabel))
        assertEquals("0", text(screen, R.id.basketCountLabel))
        assertEquals("$0.00", text(screen, R.id.basketTotalLabel))
    }

    @Test
    fun basketBarAndStageIndicatorOpenTheBasket() {
        val screen = openEvent("Winter Jazz Night")
        tap(screen, "Programme", R.id.incrementButton)
        waitForSync(screen)

        screen.findViewById<View>(R.id.basketView).performClick()
        assertEquals(BasketActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // The stage indicator's third circle opens the basket the same way the bar does.
        screen.findViewById<View>(R.id.thirdStageCircle).performClick()
        assertEquals(BasketActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun switchingEventsQuicklyLeavesTheShowingScreenSynced() {
        val listing = Host.openListing()
        // Passing the same listing skips the sign-in that openEvent's default would do.
        val spring = openEvent("Spring Season 2027", listing = listing)
        tap(spring, "Season cushion", R.id.incrementButton)
        waitForSync(spring)
        assertEquals("$15.00", text(spring, R.id.basketTotalLabel))
        // The first screen is finished, so the second becomes the one showing.
        spring.finish()

        // Within the 4 seconds before the first screen's recheck: the looper's clock is held until
        // the second screen's first change has synced.
        val jazz = openEvent("Winter Jazz Night", listing = listing, clock = false)
        tap(jazz, "Programme", R.id.incrementButton)
        tap(jazz, "Balcony - Adult", R.id.incrementButton)
        Host.waitFor(clock = false) { !App.instance.sharedData.basketUpdateInProgress }
        waitForSync(jazz)
        assertEquals("$49.50", text(jazz, R.id.basketTotalLabel))
    }

    /** Also used by the basket test, which reaches the basket through this screen. */
    companion object {
        /**
         * Signs in, taps the named event on the listing and returns the ticket screen once loaded;
         * [clock] as for Host.waitFor.
         */
        fun openEvent(name: String, email: String = Host.EMAIL, password: String = Host.PASSWORD,
                      listing: Activity = Host.openListing(email, password), clock: Boolean = true): Activity {
            // A listing is signed in only when the caller passes none, since Kotlin evaluates
            // default arguments at each call.
            val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
            Host.waitFor(clock = clock) {
                // Scrolls down the list, as a user would, until the event's row shows.
                if (eventRow(list, name) == null) list.scrollBy(0, 100)
                eventRow(list, name) != null
            }
            // The row's main view takes the tap; Host.next then gives the screen it started.
            eventRow(list, name)!!.performClick()
            val screen = Host.next(listing)
            assertEquals(TicketSelectionActivity::class.java, screen.javaClass)
            // The screen counts as loaded once its progress bar is hidden.
            Host.waitFor(clock = clock) { !screen.findViewById<View>(R.id.progressBar).isShown }
            return screen
        }

        /**
         * Basket syncs disable the basket button, and it is enabled again once the sync has
         * finished.
         */
        fun waitForSync(screen: Activity) =
            Host.waitFor { screen.findViewById<View>(R.id.basketButton).isEnabled }

        fun tap(screen: Activity, name: String, button: Int) =
            row(screen, name)!!.findViewById<View>(button).performClick()

        /**
         * Types the code in the dialog's field and confirms; the result arrives as a toast that
         * callers wait on.
         */
        fun applyCode(screen: Activity, code: String) {
            screen.findViewById<View>(R.id.addCode).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.mainEditText)!!.setText(code)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        private fun spinnerLabel(spinner: Spinner, position: Int): String =
            text(spinner.adapter.getView(position, null, spinner), R.id.mainLabel)

        /**
         * Compares each attached row's name label with the whole name and returns the row's main
         * view, which is the part that takes taps.
         */
        private fun eventRow(list: RecyclerView, name: String): View? =
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == name }
                ?.findViewById(R.id.mainView)

        fun children(screen: Activity): List<View> {
            val container = screen.findViewById<ViewGroup>(R.id.ticketsContainer)
            return (0 until container.childCount).map { container.getChildAt(it) }
        }

        /** The section headers: rows without quantity controls of their own. */
        private fun sections(screen: Activity) = children(screen).filter { it.findViewById<View>(R.id.quantityGroupView) == null }

        /**
         * The first child whose name label equals the name wins; null when none does, which tests
         * use to assert a row is absent.
         */
        fun row(screen: Activity, name: String): View? = children(screen).firstOrNull { text(it, R.id.nameLabel) == name }

        fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

        fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()
    }
}
