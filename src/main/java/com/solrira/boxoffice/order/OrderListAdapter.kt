/*
 * Feeds the fragment's items list into a RecyclerView. The row count and each bound row are read
 * straight from delegate.items, so the list is read live and not copied. Every row is an
 * OrderViewHolder inflated from order_cell and given the fragment for tap handling.
 */
package com.solrira.boxoffice.order

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrira.boxoffice.R
import com.solrira.boxoffice.order.ui.main.OrderListFragment

class OrderListAdapter(private val delegate: OrderListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val EVENT = 0
    }

    override fun getItemCount(): Int = delegate.items.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) : RecyclerView.ViewHolder =
        OrderViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.order_cell, viewGroup, false),
            delegate
        )

    /**
     * The cast holds because onCreateViewHolder only makes OrderViewHolder instances.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) =
        configureViewHolder(viewHolder as OrderViewHolder, position)

    private fun configureViewHolder(vh: OrderViewHolder?, position: Int) {
        // Position must be within delegate.items at bind time, or this index throws.
        val summary = delegate.items[position]
        vh?.setupView(summary)
    }
}
