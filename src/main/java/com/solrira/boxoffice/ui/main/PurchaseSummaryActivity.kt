/*
 * Hosts PurchaseSummaryFragment after applying the saved orientation preference.
 */
package com.solrira.boxoffice.ui.main

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.ui.main.ui.main.PurchaseSummaryFragment

class PurchaseSummaryActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.purchase_summary_activity)
        // The fragment is only added on a first launch. After recreation the fragment manager
        // restores it, so adding it again would create a duplicate. commitNow attaches it before
        // onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PurchaseSummaryFragment.newInstance())
                .commitNow()
        }
    }
}
