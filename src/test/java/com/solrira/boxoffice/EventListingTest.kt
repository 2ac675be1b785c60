/*
 * Robolectric tests of the event listing screen as it is opened after sign-in. The helpers force
 * the RecyclerView to lay out every row so the visible names can be compared with onSale. Other
 * helpers drive the filter panel, the venue rows and the date dialog. Search, venue and date
 * filters narrow the list together; clearing them, or an empty query, restores onSale.
 * Version-check tests change the device ID or start a second backend stub with a changed seed,
 * then read the dialog shown.
 */
package com.solrira.boxoffice

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.common.StageIndicatorView
import com.solrira.boxoffice.login.LoginActivity
import com.solrira.boxoffice.order.OrderListActivity
import com.solrira.boxoffice.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStub
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EventListingTest {

    /**
     * The expected rows after off-sale events are dropped and the rest are sorted by start.
     */
    private val onSale = listOf("Winter Jazz Night", "Spring Season 2027", "Online Songwriting Masterclass",
            "Harbour Food Festival")

    /** Signs in and opens the listing as the splash does; waits for the load when [loaded]. */
    private fun open(loaded: Boolean = true): Activity {
        val listing = Host.openListing()
        assertEquals(EventListingActivity::class.java, listing.javaClass)
        // Without waiting, the rows would be read before the load finishes.
        if (loaded) Host.waitFor { rows(listing).isNotEmpty() }
        return listing
    }

    /** The list's rows, all laid out at once. */
    private fun rowViews(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView only creates views for rows that fit, so it is measured and laid out tall
        // enough to hold every row of this data.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows(activity: Activity) =
            rowViews(activity).map { it.findViewById<TextView>(R.id.name).text.toString() }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun venueRows(activity: Activity): List<View> {
        val container = activity.findViewById<android.view.ViewGroup>(R.id.venueFiltersContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    private fun label(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Picks [day] in the date dialog's calendar as a tap on it would, then presses its button. */
    private fun pickDate(activity: Activity, day: Calendar?) {
        click(activity, R.id.dateButton)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // A null day presses the dialog's negative button, which clears the date filter.
        if (day == null) {
            dialog.findViewById<View>(R.id.negativeButton).performClick()
            return
        }
        val calendar = dialog.findViewById<CalendarView>(R.id.datePicker)
        // CalendarView keeps its listener on an internal delegate, so reflection reaches it.
        // Calling it directly gives the callback that a tap on a day would give.
        val delegate = ReflectionHelpers.getField<Any>(calendar, "mDelegate")
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
                .onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.findViewById<View>(R.id.positiveButton).performClick()
    }

    private fun april10() = Calendar.getInstance().apply { set(2027, Calendar.APRIL, 10) }

    @Test
    fun listShowsRowsWithPlaceholderImageWithoutThumbnail() {
        val listing = open()
        val row = rowViews(listing).first { label(it, R.id.name) == "Winter Jazz Night" }
        assertEquals("Harbour Hall", label(row, R.id.venueLabel))
        assertTrue(label(row, R.id.dateLabel).isNotEmpty())
        val online = rowViews(listing).first { label(it, R.id.name) == "Online Songwriting Masterclass" }
        // An event with no venue shows an empty venue label.
        assertEquals("", label(online, R.id.venueLabel))
        val image = online.findViewById<ImageView>(R.id.imageView).drawable
        // With no thumbnail, the row falls back to the default event image.
        assertEquals(R.drawable.default_event_image, shadowOf(image).createdFromResId)
        assertEquals(View.GONE, listing.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, listing.findViewById<View>(R.id.emptyData).visibility)
    }

    @Test
    fun offSaleEventsAreDroppedAndTheRestSortedByStart() {
        assertEquals(onSale, rows(open()))
    }

    @Test
    fun searchFiltersByNameAndVenue() {
        val listing = open()
        val search = listing.findViewById<SearchView>(R.id.searchView)
        // The search ignores case: the lower-case query matches the festival's name.
        search.setQuery("festival", false)
        assertEquals(listOf("Harbour Food Festival"), rows(listing))
        search.setQuery("QUAY", false)
        // This query matches no event name, so these two rows must match through their venue.
        assertEquals(listOf("Winter Jazz Night", "Spring Season 2027"), rows(listing))
        // An empty query brings back the full list.
        search.setQuery("", false)
        assertEquals(onSale, rows(listing))
    }

    @Test
    fun venuePanelListsVenuesWithCountsAndFilters() {
        val listing = open()
        // The filter panel starts hidden.
        assertEquals(View.GONE, listing.findViewById<View>(R.id.filtersView).visibility)
        click(listing, R.id.filterButton)
        assertEquals(View.VISIBLE, listing.findViewById<View>(R.id.filtersView).visibility)
        click(listing, R.id.venueButton)
        assertEquals(View.VISIBLE, listing.findViewById<View>(R.id.venueFilterView).visibility)
        val seeResults = listing.findViewById<TextView>(R.id.venueFilterButton)
        // Each venue row shows its name and event count; the online event's empty venue is listed
        // as its own row with a count of 1.
        assertEquals(listOf("" to "1", "Harbour Hall" to "2", "Riverside Park" to "1"),
                venueRows(listing).map { label(it, R.id.firstLabel) to label(it, R.id.secondLabel) })
        // With no venue chosen, the button counts all 4 listed events.
        assertEquals("See results (4)", seeResults.text.toString())

        venueRows(listing)[1].performClick()
        // Rows are looked up again after the click, so the checkbox is read from the redrawn row.
        val checkbox = venueRows(listing)[1].findViewById<ImageView>(R.id.checkbox).drawable
        assertEquals(R.drawable.checkbox_checked, shadowOf(checkbox).createdFromResId)
        // Choosing one venue updates the button count to that venue's 2 events.
        assertEquals("See results (2)", seeResults.text.toString())
        seeResults.performClick()
        assertEquals(View.GONE, listing.findViewById<View>(R.id.venueFilterView).visibility)
        assertEquals(listOf("Winter Jazz Night", "Spring Season 2027"), rows(listing))
    }

    @Test
    fun dateDialogKeepsEventsOverlappingTheDayAndCancelClearsIt() {
        val listing = open()
        click(listing, R.id.filterButton)
        pickDate(listing, april10())
        // Events kept are those whose dates overlap the chosen day, not only those that start on
        // it.
        assertEquals(listOf("Spring Season 2027", "Online Songwriting Masterclass"), rows(listing))
        pickDate(listing, null)
        assertEquals(onSale, rows(listing))
    }

    @Test
    fun clearFiltersClearsVenueAndDate() {
        val listing = open()
        click(listing, R.id.filterButton)
        click(listing, R.id.venueButton)
        venueRows(listing)[1].performClick()
        click(listing, R.id.venueFilterButton)
        pickDate(listing, april10())
        // Venue and date filters apply together: only events that match both remain.
        assertEquals(listOf("Spring Season 2027"), rows(listing))
        click(listing, R.id.clearFiltersButton)
        assertEquals(onSale, rows(listing))
    }

    @Test
    fun tapOnEventMakesItCurrentAndOpensTicketSelection() {
        val listing = open()
        // Row 3 in start order is the food festival; its id, ev-2, does not follow its list
        // position.
        rowViews(listing)[3].findViewById<View>(R.id.mainView).performClick()
        assertEquals("ev-2", App.instance.sharedData.event?.id)
        assertEquals(TicketSelectionActivity::class.java.name,
                shadowOf(listing).nextStartedActivity.component?.className)
    }

    @Test
    fun basketBarHiddenWithoutBasketAndStageOneShown() {
        val listing = open()
        // The basket bar stays hidden until a basket exists.
        assertEquals(View.GONE, listing.findViewById<View>(R.id.basket).visibility)
        val stages = listing.findViewById<StageIndicatorView>(R.id.stageIndicatorView)
        assertEquals(1, stages.stage)
        // The selected circle has a look of its own; the others keep the disabled one.
        val first = listing.findViewById<View>(R.id.firstStageCircle).background
        val fourth = listing.findViewById<View>(R.id.fourthStageCircle).background
        // Backgrounds are compared as objects: the selected stage's differs from an unselected
        // one's, and unselected stages share the same one.
        assertNotSame(fourth, first)
        assertEquals(fourth, listing.findViewById<View>(R.id.secondStageCircle).background)
    }

    @Test
    fun menuOpensOrdersSettingsHelpAndSignsOut() {
        val listing = open()
        val menu = shadowOf(listing)
        // Each menu item returns true when handled and starts its screen.
        assertTrue(menu.clickMenuItem(R.id.menu_orders))
        assertEquals(OrderListActivity::class.java.name, menu.nextStartedActivity.component?.className)
        assertTrue(menu.clickMenuItem(R.id.menu_settings))
        assertEquals(SettingsActivity::class.java.name, menu.nextStartedActivity.component?.className)
        assertTrue(menu.clickMenuItem(R.id.menu_help))
        val help = menu.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        // Help opens the backend server's help page in a viewer.
        assertEquals(Host.server + "help", help.dataString)
        assertTrue(menu.clickMenuItem(R.id.menu_sign_out))
        assertEquals(LoginActivity::class.java.name, menu.nextStartedActivity.component?.className)
        // Sign-out starts the login screen and finishes the listing.
        assertTrue(listing.isFinishing)
        assertFalse(App.instance.mainManager.userManager.isUserSignedIn)
    }

    @Test
    fun versionCheckForBlockedDeviceSaysAppCanNoLongerBeUsed() {
        // The device ID is set before the listing opens, so its version check runs with this ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "blocked-device")
        val listing = open(loaded = false)
        Host.waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message's second line is the reason the backend gave.
        assertEquals("This app can no longer be used.\nDEVICE CHECK",
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(listing.isFinishing)
        // Its OK button ends the process, so it is not pressed here.
    }

    @Test
    fun versionCheckAgainstABackendWithANewerVersionSaysSo() {
        // Another backend, whose seed lists a newer version of the app; the login picks its server.
        val seed = File.createTempFile("seed", ".json")
        // The seed file is copied with only the latest-version value changed, so the rest of the
        // data matches the default backend.
        seed.writeText(File("stubs/backend/seed.json").readText().replace("\"latestVersion\": \"3.0.8\"", "\"latestVersion\": \"3.0.9\""))
        System.setProperty("backend.seed", seed.path)
        // Port 0 picks a free port. The seed property is read at start and cleared right after, so
        // later stubs use the default seed.
        val newer = BackendStub.start(0)
        System.clearProperty("backend.seed")
        try {
            Host.openListing(Host.EMAIL + "@@" + newer.baseUrl)
            Host.waitFor { ShadowDialog.getLatestDialog() != null }
            assertEquals("A newer version of the app is available.",
                    ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        } finally {
            // The extra backend is stopped even if the wait or assertion fails.
            newer.stop()
        }
    }

    @Test
    fun withoutConnectionTheListShowsNoConnection() {
        val splash = Host.signIn()
        Host.waitFor { splash.isFinishing }
        // The API manager is swapped in after the splash finishes and before the listing is taken,
        // so the listing's load goes to an address with no server.
        App.instance.externalApiManager = ExternalApiManager("http://127.0.0.1:9/")
        val listing = Host.next(splash)
        val noConnection = listing.findViewById<View>(R.id.noConnection)
        Host.waitFor { noConnection.visibility == View.VISIBLE }
        // On a connection failure, only the no-connection view shows: no progress, no empty-data
        // view, no rows.
        assertEquals(View.GONE, listing.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, listing.findViewById<View>(R.id.emptyData).visibility)
        assertTrue(rows(listing).isEmpty())
        // A failed load shows no dialog; the no-connection view is the only sign.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
