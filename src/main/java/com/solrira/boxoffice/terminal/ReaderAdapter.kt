/*
 * Shows the readers found during discovery as a RecyclerView list. updateReaders swaps in a whole
 * new list and redraws every row. Each row's holder keeps the reader it was last bound to. A tap
 * on a row passes that reader to the ReaderClickListener given at construction.
 */
package com.solrira.boxoffice.terminal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.R
import com.stripe.stripeterminal.external.models.Reader

/**
 * The discovered readers, one reader_item row each: serial number and device type.
 */
class ReaderAdapter(private val clickListener: ReaderClickListener) : RecyclerView.Adapter<ReaderAdapter.ReaderViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until the first updateReaders call.
     */
    private var readers: List<Reader> = listOf()

    /**
     * Replaces the whole list.
     */
    fun updateReaders(readers: List<Reader>) {
        this.readers = readers
        // The list is replaced wholesale with no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = readers.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReaderViewHolder =
        ReaderViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.reader_item, viewGroup, false),
            clickListener
        )

    /**
     * Positions come from getItemCount, so position is always a valid index into the current
     * readers.
     */
    override fun onBindViewHolder(viewHolder: ReaderViewHolder, position: Int) =
        viewHolder.setupView(readers[position])

    /**
     * Holders are recycled across positions. The click listener is therefore set once in init and
     * reads whichever reader setupView bound last.
     */
    class ReaderViewHolder(v: View, clickListener: ReaderClickListener) : RecyclerView.ViewHolder(v) {

        private val mainView: View = v.findViewById(R.id.mainView)
        private val serialNumberLabel: TextView = v.findViewById(R.id.serialNumberLabel)
        private val deviceTypeLabel: TextView = v.findViewById(R.id.deviceTypeLabel)

        // Null only until the first setupView call.
        private var reader: Reader? = null

        init {
            // Taps before setupView has run do nothing.
            mainView.setOnClickListener { reader?.let { clickListener.onReaderClick(it) } }
        }

        fun setupView(reader: Reader) {
            // Stored before the labels are set, so a tap reports the reader whose data the row now
            // shows.
            this.reader = reader
            serialNumberLabel.text = reader.serialNumber
            // deviceType can be null, and then the label is given null text.
            deviceTypeLabel.text = reader.deviceType?.name
        }
    }
}
