/*
 * Shows one order summary in a list row and sends taps on it back to the list fragment. setupView
 * stores the summary and fills the labels. The click listener set in init reads that stored
 * summary, so a tap before any bind passes null.
 */
package com.solrira.boxoffice.order

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.OrderSummary
import com.solrira.boxoffice.helpers.TimeHelper
import com.solrira.boxoffice.order.ui.main.OrderListFragment

import java.lang.ref.WeakReference

class OrderViewHolder(v: View, delegate: OrderListFragment) : RecyclerView.ViewHolder(v) {

    /**
     * Held weakly so the row doesn't keep the fragment alive; once collected, taps do nothing.
     */
    private val delegateWeak: WeakReference<OrderListFragment> = WeakReference(delegate)
    private val mainView: View = v.findViewById(R.id.mainView)
    private val nameLabel: TextView = v.findViewById(R.id.name)
    private val dateLabel: TextView = v.findViewById(R.id.date)
    private val totalLabel: TextView = v.findViewById(R.id.total)
    private val referenceLabel: TextView = v.findViewById(R.id.reference)
    private val statusCompletedView: View = v.findViewById(R.id.statusCompleted)
    private val statusRefundedView: View = v.findViewById(R.id.statusRefunded)

    /**
     * Replaced on every bind as the holder is recycled, so a tap reports the order currently
     * shown.
     */
    private var order: OrderSummary? = null

    init {
        mainView.setOnClickListener {
            delegateWeak.get()?.openOrderView(order)
        }
        // Clips the row's drawing to its outline shape.
        mainView.clipToOutline = true
    }

    fun setupView(order: OrderSummary) {
        this.order = order

        referenceLabel.text = order.reference
        // Exactly one marker shows: refunded only when the value is 1; any other value shows
        // completed.
        statusCompletedView.visibility = if (order.refunded==1) View.GONE else View.VISIBLE
        statusRefundedView.visibility = if (order.refunded==1) View.VISIBLE else View.GONE
        nameLabel.text = order.customerName
        totalLabel.text= App.instance.sharedData.formatPrice(order.total, order.currencyId)
        dateLabel.text= TimeHelper.localDateTimeShort(order.date)
    }
}
