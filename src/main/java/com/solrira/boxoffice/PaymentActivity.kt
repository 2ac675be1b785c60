package com.solrira.boxoffice

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.solrira.boxoffice.ui.main.PaymentFragment
import java.lang.ref.WeakReference

/**
 * Hosts the card reader payment. Back and Up ask the fragment to cancel the payment first.
 */
class PaymentActivity : AppCompatActivity() {

    /**
     * Set by the fragment itself; held weakly so it does not keep a destroyed fragment alive.
     */
    private var fragmentWeak: WeakReference<PaymentFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.preferences.applyOrientation(this)

        setContentView(R.layout.payment_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the fragment, so it is only added once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PaymentFragment.newInstance())
                .commitNow()
        }
    }

    fun setFragmentWeak(fragmentWeak: WeakReference<PaymentFragment>) {
        this.fragmentWeak = fragmentWeak
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The activity closes once the payment is cancelled; without the fragment it closes at once.
        val fragment = fragmentWeak?.get()
        if (fragment != null) {
            fragment.cancelPaymentWithConfirmation { finish() }
        } else {
            super.onBackPressed()
        }
    }
}
