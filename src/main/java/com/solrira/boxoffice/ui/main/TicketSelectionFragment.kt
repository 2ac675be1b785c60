/*
 * Shows one event's tickets, grouped under timeslot headers, and lets the user filter by seating
 * area, change quantities, switch currency, apply a discount code and open the basket.
 * onActivityCreated connects LiveData observers on the view model. Each change of tickets, areas,
 * selected tickets, selected timeslots or selected area leads to updateTicketsView, which rebuilds
 * the whole list. Resuming, restarting the order and changing currency also lead to it. Order
 * state lives in App.instance.sharedData, which this screen reads and writes. The view binding is
 * only valid between onCreateView and onDestroyView.
 */
package com.solrira.boxoffice.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.CurrencyWrapper
import com.solrira.boxoffice.api.Ticket
import com.solrira.boxoffice.common.HtmlHelper
import com.solrira.boxoffice.common.SimpleSpinnerAdapter
import com.solrira.boxoffice.databinding.TicketSelectionFragmentBinding
import com.solrira.boxoffice.helpers.PicassoHelper
import com.solrira.boxoffice.helpers.TimeHelper
import com.solrira.boxoffice.order.BasketActivity

class TicketSelectionFragment : Fragment() {

    /**
     * Read once when the fragment is constructed; the currency dialog builds its labels from this
     * list and maps the tapped index back into it, so both use the same order.
     */
    val currencies = App.instance.sharedData.currencies

    private lateinit var viewModel: TicketSelectionViewModel

    /**
     * Null outside the view's lifetime; binding below uses !! and throws if read then, which
     * updateTicketsView's catch absorbs.
     */
    private var _binding: TicketSelectionFragmentBinding? = null

    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        _binding = TicketSelectionFragmentBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no event in shared data there is nothing to show, so the host activity is finished
        // and all setup below is skipped.
        if (App.instance.sharedData.event == null) {
            activity?.finish()
            return
        }

        // Keeps the soft keyboard hidden when the screen opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        viewModel = ViewModelProviders.of(this).get(TicketSelectionViewModel::class.java)
        
        // Observers use viewLifecycleOwner so they stop when the view is destroyed and never touch
        // a cleared binding.
        viewModel.tickets.observe(viewLifecycleOwner, {
            updateTicketsView()
        })

        // An empty or null area list leaves the current spinner adapter unchanged;
        // updateTicketsView hides the spinner in that case.
        viewModel.areas.observe(viewLifecycleOwner, {
            updateTicketsView()

            try {
                if (viewModel.areas.value?.isNotEmpty() == true) {
                    val adapter = SimpleSpinnerAdapter(activity, 0, viewModel.areas.value)
                    binding.areaSpinner.adapter = adapter
                    adapter.notifyDataSetChanged()
                }
            }
            catch (e: Exception) {

            }
        })

        viewModel.selectedTickets.observe(viewLifecycleOwner) {
            updateTicketsView()
        }

        viewModel.selectedTimeslotIds.observe(viewLifecycleOwner) {
            updateTicketsView()
        }

        viewModel.selectedAreaId.observe(viewLifecycleOwner) {
            updateTicketsView()
        }

        // Starts loading; the progress bar stays visible while tickets.value is still null.
        viewModel.updateTickets()

        binding.basket.basketButton.setOnClickListener {
            openBasketView()
        }

        binding.basket.basketView.setOnClickListener {
            openBasketView()
        }

        // Clears the order held in shared data, then redraws so quantities and totals reflect the
        // reset.
        binding.restartOrder.setOnClickListener {
            App.instance.sharedData.resetOrder()
            updateTicketsView()
        }

        binding.addCode.setOnClickListener {
            addDiscountCode()
        }

        binding.changeCurrency.setOnClickListener {
            onChangeCurrency()
        }

        binding.areaSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The spinner position indexes the same areas list the adapter was built from; a
                // null list yields a null id, which is passed on to areaClicked.
                val areaId = viewModel.areas.value?.get(position)?.id
                viewModel.areaClicked(areaId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Lists the currency codes in the order of currencies, so the tapped item index selects the
     * matching entry.
     */
    private fun onChangeCurrency() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(
            App.context.getString(R.string.select_currency)
        )
        val items: ArrayList<CharSequence> = ArrayList()
        for (i in 0 until currencies.size) {
            items.add(String.format("%s", currencies[i].attributes.code))
        }
        builder.setItems(items.toTypedArray()) { dialog, item ->
            onSelectedCurrency(
                currencies[item]
            )
        }
        val alert = builder.create()
        alert.show()
    }

    private fun onSelectedCurrency(currency: CurrencyWrapper) {
        // Redraws only when changeCurrency reports a change; the log line runs either way.
        if (App.instance.sharedData.changeCurrency(currency.id)) {
            updateTicketsView()
        }
        Log.d("currencyChange", currency.attributes.code + " ")
    }

    companion object {
        fun newInstance() = TicketSelectionFragment()
    }

    /**
     * Redraws on every resume so changes to shared order data made on other screens, such as the
     * basket, show here.
     */
    override fun onResume() {
        super.onResume()
        updateTicketsView()
    }

    private fun openBasketView() {
        val intent = Intent(activity, BasketActivity::class.java)
        startActivity(intent)
    }

    /**
     * A discount needs an existing basket; without one the user gets a toast and no dialog opens.
     */
    private fun addDiscountCode() {
        if (App.instance.sharedData.basket == null) {
            (Toast.makeText(
                activity,
                getString(R.string.add_items_to_basket_before_adding_discount_code),
                Toast.LENGTH_SHORT
            )).show()
            return
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(
            getString(R.string.enter_discount_code)
        )
            .setCancelable(false)

        // Inflated without a parent because the dialog supplies the container through setView.
        val dialogView: View = layoutInflater.inflate(R.layout.manual_entry_dialog, null)
        val codeEditText = dialogView.findViewById<EditText>(R.id.mainEditText)
        codeEditText.inputType = InputType.TYPE_CLASS_TEXT
        // Prefills the field with the basket's current discount code, or leaves it empty when
        // there is none.
        val code = App.instance.sharedData
            .basket
            ?.discount?.code ?: ""
        codeEditText.setText(code)
        codeEditText.isSingleLine = false
        builder.setView(dialogView)
        builder.setPositiveButton(
            getString(R.string.apply)
        ) { dialog: DialogInterface, id: Int ->
            val discountCode = codeEditText.text.toString()

            // Asynchronous request. Success stores the returned basket in shared data and redraws.
            // HTTP 418 is reported as a connection problem, and any other failure as an invalid
            // code. A basket that has vanished sends id 0.
            App.instance
                .externalApiManager
                .addDiscount(App.instance.sharedData.basket?.id ?: 0, discountCode) { basketWrapper ->
                    if (basketWrapper.isSuccessful) {
                        (Toast.makeText(
                            activity,
                            getString(R.string.discount_code_applied_successfully),
                            Toast.LENGTH_SHORT
                        )).show()

                        App.instance.sharedData.basket = basketWrapper.body()
                        updateTicketsView()

                        dialog.cancel()
                    }
                    else if (basketWrapper.code() == 418) {
                        (Toast.makeText(
                            activity,
                            getString(R.string.discount_code_not_applied_check_connection),
                            Toast.LENGTH_SHORT
                        )).show()
                    }
                    else {
                        (Toast.makeText(
                            activity,
                            getString(R.string.discount_code_is_invalid),
                            Toast.LENGTH_SHORT
                        )).show()
                    }
                }

            // Closes the dialog as soon as the request is sent; the outcome is reported only
            // through the toasts in the callback.
            dialog.cancel()

        }.setNegativeButton(
            R.string.cancel
        ) { dialog: DialogInterface, id: Int -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Rebuilds the header, currency controls, area spinner, ticket list and basket summary from
     * current state. The whole body sits in one try, so any failure, such as a cleared binding, is
     * printed and the rest of the redraw is skipped.
     */
    internal fun updateTicketsView() {
        try {
            binding.stageIndicatorView.updateView()

            binding.eventLabel.text = (viewModel.event?.name ?: "") + "\n" + (viewModel.event?.timeDescription()
                ?: "") + "\n" + (viewModel.event?.venue?.name ?: "")
            PicassoHelper.load(
                binding.eventImage,
                viewModel.event?.getThumbnailUrl(),
                R.drawable.default_event_image
            )

            try {
                // A null ticket list means loading has not finished.
                binding.progressBar.visibility = if (viewModel.tickets.value == null) View.VISIBLE else View.GONE
            } catch (e: Exception) {
            }

            binding.changeCurrencyLabel.text =
                App.instance.sharedData.currentCurrency.attributes.code
            // The currency switch is shown only when more than one currency is available.
            binding.changeCurrency.visibility =
                if (App.instance.sharedData.currencies.size > 1) View.VISIBLE else View.GONE

            // Without a selected area every ticket is kept. With area 7 selected, a ticket with
            // seatingPlanAreas [3, 7] stays, while one with [3] or null is dropped.
            val tickets = viewModel.tickets.value
                ?.filter {
                    if (viewModel.selectedAreaId.value == null) {
                        true
                    }
                    else {
                        it.seatingPlanAreas?.contains(viewModel.selectedAreaId.value) == true
                    }
                }

            // Sorted by start time so timeslot sections appear chronologically.
            val timeslots = viewModel.timeslots.value?.sortedBy { it.startAt }

            val allAreas = viewModel.areas.value

            // Tickets that are not bound to a timeslot are valid for the whole event
            val allDateTickets = tickets?.filter { it.eventTimeslotId == null }?.map { it.id } ?: arrayListOf()

            // The area filter is shown only when areas exist.
            binding.areaSpinner.visibility = if (viewModel.areas.value?.isNotEmpty() == true) View.VISIBLE else View.GONE

            // Before tickets load, the container keeps whatever rows it already has.
            if (tickets != null) {
                // Cleared on every redraw so rows are not duplicated.
                binding.ticketsContainer.removeAllViews()

                // The "whole event" header is added only when there are untimed tickets and at
                // least one timeslot. It carries allEventTimeslotId, which is passed to
                // timeslotClicked like a real timeslot id.
                if (allDateTickets.isNotEmpty() && timeslots?.isNotEmpty() == true) {
                    addSection(viewModel.allEventTimeslotId, getString(R.string.available_for_the_whole_event), false, false, null)
                }

                // Untimed tickets are listed under that header only while its pseudo-id is among
                // the selected timeslots.
                if (viewModel.selectedTimeslotIds.value?.contains(viewModel.allEventTimeslotId) == true) {
                    for (id in allDateTickets) {
                        tickets.find { it.id == id }?.let { addTicket(it) }
                    }
                }

                // Each visible timeslot gets a header. Its tickets are listed only if the timeslot
                // is on sale, in stock and selected, so an off-sale timeslot shows its badge but
                // no tickets.
                timeslots.orEmpty().forEach {
                    if (it.isVisible()) {
                        addSection(it.id, TimeHelper.eventTimeDescription(it.startAt, it.endAt) , it.isOffSale(), it.isOutOfStock(), it.currentStock)

                        if (!it.isOffSale() && !it.isOutOfStock()) {
                            if (viewModel.selectedTimeslotIds.value?.contains(it.id) == true) {
                                tickets.filter { ticket -> ticket.eventTimeslotId == it.id }
                                    .forEach { ticket -> addTicket(ticket) }
                            }
                        }
                    }
                }
            }

            // While the basket is syncing, the total is dimmed and the basket button is disabled,
            // so the basket screen cannot be opened mid-sync.
            val basketSyncInProgress = App.instance.sharedData.isBasketSyncInProgress

            binding.basket.basketTotalLabel.alpha = if (basketSyncInProgress) 0.5f else 1.0f
            binding.basket.basketButton.isEnabled = !basketSyncInProgress
            binding.basket.basketButton.alpha = if (basketSyncInProgress) 0.8f else 1.0f

            // Shows a total of 0 when there is no basket, formatted in the current currency and
            // rendered bold.
            binding.basket.basketTotalLabel.text = HtmlHelper.format("<b>" + App.instance.sharedData.formatPrice(App.instance.sharedData.basket?.total ?: 0) + "</b>")
            binding.basket.basketCountLabel.text = App.instance.sharedData.basketCount.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends one ticket row to the end of the container, so rows keep the order in which
     * updateTicketsView calls this.
     */
    private fun addTicket(ticket: Ticket) {
        val itemView =
            LayoutInflater.from(activity).inflate(R.layout.ticket_item, null)

        binding.ticketsContainer.addView(itemView)
        itemView.findViewById<TextView>(R.id.nameLabel).text = ticket.name
        itemView.findViewById<TextView>(R.id.priceLabel).text = App.instance.sharedData.formatPrice(ticket.allPrices)

        itemView.findViewById<View>(R.id.bundleBadge).visibility = if (ticket.bundledWith != null && ticket.bundledWith.size > 0) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.bundleBar).visibility = View.GONE
        itemView.findViewById<View>(R.id.seasonBadge).visibility = if (ticket.isSeasonTicket()) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.productBadge).visibility = if (ticket.isProduct()) View.VISIBLE else View.GONE
        // Quantity controls are hidden for tickets that are out of stock, off sale or not priced
        // in the current currency.
        itemView.findViewById<View>(R.id.quantityGroupView).visibility = if (ticket.isOutOfStock() || ticket.isOffSale() || !ticket.isCurrencySupported(App.instance.sharedData.currencyId)) View.GONE else View.VISIBLE
        itemView.findViewById<View>(R.id.outOfStockBadge).visibility = if (ticket.isOutOfStock()) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.offSaleBadge).visibility = if (ticket.isOffSale()) View.VISIBLE else View.GONE

        // The stock line appears only when the ticket reports a stock figure.
        itemView.findViewById<TextView>(R.id.stockInfo).apply {
            visibility = if (ticket.currentStock == null) View.GONE else View.VISIBLE
            text = getString(R.string.stock) + " " + (ticket.currentStock ?: "")
        }

        // The count comes from the shared order. The buttons only notify the view model, and the
        // label changes when a later redraw reads quantityOfTicket again.
        itemView.findViewById<TextView>(R.id.quantityLabel).text =
            App.instance.sharedData.quantityOfTicket(ticket).toString()
        itemView.findViewById<View>(R.id.incrementButton).setOnClickListener {
            viewModel.incrementTicket(ticket)
        }
        itemView.findViewById<View>(R.id.decrementButton).setOnClickListener {
            viewModel.decrementTicket(ticket)
        }
    }

    /**
     * Builds a timeslot header row with its badges and stock line; tapping it passes timeslotId to
     * the view model.
     */
    private fun addSection(
        timeslotId: Long,
        name: String,
        isOffSale: Boolean,
        isOutOfStock: Boolean,
        currentStock: Long?
    ) {
        val itemView =
            LayoutInflater.from(activity).inflate(R.layout.ticket_timeslot, null)

        itemView.findViewById<TextView>(R.id.nameLabel).text = name
        itemView.findViewById<View>(R.id.mainView).setOnClickListener {
            viewModel.timeslotClicked(timeslotId)
        }

        itemView.findViewById<View>(R.id.offSaleBadge).visibility = if (isOffSale) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.outOfStockBadge).visibility = if (isOutOfStock) View.VISIBLE else View.GONE

        itemView.findViewById<TextView>(R.id.stockInfo).apply {
            visibility = if (currentStock == null) View.GONE else View.VISIBLE
            text = getString(R.string.stock) + " " + (currentStock ?: "")
        }

        // Added after the caller's earlier rows, so the header sits above the tickets appended
        // after it.
        binding.ticketsContainer.addView(itemView)
    }
}
