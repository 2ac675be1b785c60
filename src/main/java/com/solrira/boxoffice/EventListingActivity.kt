/*
 * Shows the event listing screen as an InactivityDetectingActivity. On a fresh start it sets the
 * layout, commits EventListingFragment into the container at once and then runs AppHealthChecker.
 * After recreation only the layout is set again, because the fragment manager restores the
 * fragment. The options menu opens the orders or settings screen, passes help to
 * mainManager.openWebsiteHelp, or signs out.
 */
package com.solrira.boxoffice

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.solrira.boxoffice.apphealth.AppHealthChecker
import com.solrira.boxoffice.helpers.InactivityDetectingActivity
import com.solrira.boxoffice.login.LoginActivity
import com.solrira.boxoffice.order.OrderListActivity
import com.solrira.boxoffice.settings.SettingsActivity
import com.solrira.boxoffice.ui.main.EventListingFragment

/**
 * Stage 1 of the sale: hosts the event listing and its options menu.
 */
class EventListingActivity : InactivityDetectingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.event_listing_activity)
        // Skipped when there is saved state, so a rotation neither adds a second fragment nor
        // repeats the health check.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, EventListingFragment.newInstance())
                .commitNow()
            // commitNow has already added the fragment by the time the check runs.
            AppHealthChecker().check(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.event_listing, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_orders -> startActivity(Intent(this, OrderListActivity::class.java))
            R.id.menu_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.menu_help -> App.instance.mainManager.openWebsiteHelp(this)
            // Signs out first, then starts the login screen and finishes this activity, so it
            // leaves the back stack and Back cannot return to the listing.
            R.id.menu_sign_out -> {
                App.instance.mainManager.signOut()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
