/*
 * Shows the ticket selection screen. It calls the preferences' applyOrientation, sets the layout
 * and commits TicketSelectionFragment into the container at once, but only on a fresh start. After
 * recreation the fragment manager restores the fragment.
 */
package com.solrira.boxoffice

import android.os.Bundle
import com.solrira.boxoffice.helpers.InactivityDetectingActivity
import com.solrira.boxoffice.ui.main.TicketSelectionFragment

/**
 * Stage 2 of the sale: hosts the ticket selection of the current event.
 */
class TicketSelectionActivity : InactivityDetectingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.ticket_selection_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, TicketSelectionFragment.newInstance())
                .commitNow()
        }
    }
}
