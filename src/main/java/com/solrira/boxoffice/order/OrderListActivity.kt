/*
 * Hosts the order list fragment in the configured orientation, adding it only on first creation;
 * after a recreation the fragment manager restores it, and commitNow makes it present before
 * onCreate returns.
 */
package com.solrira.boxoffice.order

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.order.ui.main.OrderListFragment

/**
 * The latest orders, with search.
 */
class OrderListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.order_list_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OrderListFragment.newInstance())
                .commitNow()
        }
    }
}
