/*
 * Shows one order's details in the configured orientation by hosting the order details fragment,
 * which is added only on first creation.
 */
package com.solrira.boxoffice.order

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.order.ui.main.OrderDetailsFragment

/**
 * One order, whose id comes in the ORDER_ID extra.
 */
class OrderDetailsActivity : AppCompatActivity() {

    /**
     * Read from the launching intent on each access; null when the intent carries no ORDER_ID
     * extra.
     */
    val orderId: String?
        get() = intent.getStringExtra(ORDER_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.order_details_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OrderDetailsFragment.newInstance())
                .commitNow()
        }
    }

    companion object {
        const val ORDER_ID = "ORDER_ID"
    }
}
