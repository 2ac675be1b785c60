/*
 * Opens the basket screen in the configured orientation and, on first creation only, puts the
 * basket fragment into the container; showBasketEmpty shows a short toast saying the basket is
 * empty.
 */
package com.solrira.boxoffice.order

import android.os.Bundle
import android.widget.Toast
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.helpers.InactivityDetectingActivity
import com.solrira.boxoffice.order.ui.main.BasketFragment

/**
 * Stage 3 of the sale: hosts the basket.
 */
class BasketActivity : InactivityDetectingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.basket_activity)
        // After a recreation, the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, BasketFragment.newInstance())
                .commitNow()
        }
    }

    fun showBasketEmpty() {
        Toast.makeText(this, R.string.basket_empty, Toast.LENGTH_SHORT).show()
    }
}
