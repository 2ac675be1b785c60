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

class EventViewHolder(v: View, delegate: OrderListFragment) : RecyclerView.ViewHolder(v) {

    /**
     * Held weakly so a recycled cell never keeps the fragment alive; once the fragment is
     * collected, taps do nothing.
     */
    private val delegateWeak: WeakReference<OrderListFragment> = WeakReference(delegate)
    private val mainView: View = v.findViewById(R.id.mainView)
    private val nameLabel = v.findViewById<View>(R.id.name) as TextView
    private val dateLabel = v.findViewById<View>(R.id.date) as TextView
    private val totalLabel = v.findViewById<View>(R.id.total) as TextView
    private val referenceLabel = v.findViewById<View>(R.id.reference) as TextView
    private val statusCompletedView: View = v.findViewById(R.id.statusCompleted)
    private val statusRefundedView: View = v.findViewById(R.id.statusRefunded)

    private var order: OrderSummary? = null

    init {
        mainView.setOnClickListener {
            val delegate1 = delegateWeak.get()
            // order is null until setupView runs, and the null is passed on unchanged.
            delegate1?.openOrderView(order)
        }
        // Clips the cell's content to its background outline.
        mainView.clipToOutline = true
    }

    fun setupView(order: OrderSummary) {
        this.order = order

        referenceLabel.text = order.reference
        // Exactly one status badge shows: refunded == 1 shows refunded, and any other value shows
        // completed.
        statusCompletedView.visibility = if (order.refunded==1) View.GONE else View.VISIBLE
        statusRefundedView.visibility = if (order.refunded==1) View.VISIBLE else View.GONE
        nameLabel.text = order.customerName
        totalLabel.text= App.instance.sharedData.formatPrice(order.total, order.currencyId)
        dateLabel.text= TimeHelper.localDateTimeShort(order.date)
    }
}
