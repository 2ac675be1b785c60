/*
 * Shows the current basket and starts payment, reading and writing shared state in
 * App.instance.sharedData. The fragment creates its binding in onCreateView; onActivityCreated
 * then sets up the customer form and payment buttons before the first updateView. updateView
 * rebuilds the total, count and one row per item, reusing row views kept in ticketViewCache.
 * Quantity buttons call changeTicketQuantity, whose callback runs updateView again. Payment clicks
 * check the customer details and the basket first, then either complete a zero total at once or
 * open a cash or card screen chosen by preferences.
 */
package com.solrira.boxoffice.order.ui.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solrira.boxoffice.App
import com.solrira.boxoffice.PaymentActivity
import com.solrira.boxoffice.R
import com.solrira.boxoffice.ScanCreditCardActivity
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.common.HtmlHelper
import com.solrira.boxoffice.databinding.BasketFragmentBinding
import com.solrira.boxoffice.order.BasketActivity
import com.solrira.boxoffice.payment.CustomValueSelectorActivity
import com.solrira.boxoffice.terminal.ui.main.StripeTerminalSettingsFragment

class BasketFragment : Fragment() {
    private lateinit var viewModel: BasketViewModel
    private var _binding: BasketFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!
    /**
     * Rows inflated so far, in display order; entry i is also a child of ticketsContainer and
     * shows item i of the last render.
     */
    private var ticketViewCache = ArrayList<View>()

    companion object {
        fun newInstance() = BasketFragment()
        // Rows of this type show the item's own quantity and get no increment or decrement
        // buttons.
        const val ItemTypeFee = "Fee"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View {
        _binding = BasketFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The cached rows belong to the destroyed view hierarchy, so they must not be reused in a
        // new container.
        ticketViewCache.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        viewModel = ViewModelProvider(this).get(BasketViewModel::class.java)

        setupCustomerDetailsForm()
        setupPaymentButtons()

        updateView()
    }

    /**
     * Also runs after every quantity change, so it must handle rows being added, reused and
     * removed on each call.
     */
    fun updateView() {
        try {
            // An empty basket closes the screen, but the rest of the render still runs on this
            // call.
            if (App.instance.sharedData.basketCount == 0 ) {
                (activity as? BasketActivity)?.showBasketEmpty()
                activity?.finish()
            }
            binding.stageIndicatorView.updateView()
            binding.basketTotalLabel.setText(HtmlHelper.format(getString(R.string.total_colon) + " <b>" + App.instance.sharedData.basketTotalWithCurrency() + "</b>" + App.instance.sharedData.basketDiscountLabel(", ")))
            binding.basketCountLabel.setText(App.instance.sharedData.basketCount.toString())

            App.instance.sharedData.basket?.let { basket ->
                // One row per sale item for top-level items; bundle items are inserted after their lead item
                val normalItems = basket.items.filter { it.bundleLeadOrderItemId == null }.distinctBy { it.saleItemId }.toMutableList();
                val bundleItems = basket.items.filter { it.bundleLeadOrderItemId != null }

                for (bundleItem in bundleItems) {
                    // A bundle item goes after the last row that holds its lead id or shares its
                    // lead, so siblings keep their order; with no match it goes at the end.
                    // Example: [L(ids 10,11), M] plus b1 and b2 with lead 11 gives [L,b1,M], then
                    // [L,b1,b2,M].
                    val insertPosition = normalItems.indexOfLast {
                        it.ids.contains(bundleItem.bundleLeadOrderItemId) || it.bundleLeadOrderItemId == bundleItem.bundleLeadOrderItemId
                    }.let {
                        if (it == -1) normalItems.size else it + 1
                    }
                    normalItems.add(insertPosition, bundleItem)
                }

                normalItems.forEachIndexed { index, basketItem ->
                    val saleItem = basketItem.saleItem

                    // Reuse previously inflated rows; surplus rows are removed after the loop
                    val ticketRow: View = if (index < ticketViewCache.size) {
                        ticketViewCache[index]
                    } else {
                        LayoutInflater.from(activity).inflate(R.layout.ticket_item, null).also {
                            ticketViewCache.add(it)
                            binding.ticketsContainer.addView(it)
                        }
                    }
                    // A reused row may still show badges from an earlier item, so every badge is
                    // reset; only the bundle bar is set from this item.
                    ticketRow.findViewById<View>(R.id.outOfStockBadge).visibility = View.GONE
                    ticketRow.findViewById<View>(R.id.offSaleBadge).visibility = View.GONE
                    ticketRow.findViewById<View>(R.id.bundleBadge).visibility = View.GONE
                    ticketRow.findViewById<View>(R.id.bundleBar).visibility = if (basketItem.bundleLeadOrderItemId != null) View.VISIBLE else View.GONE
                    ticketRow.findViewById<View>(R.id.seasonBadge).visibility = View.GONE
                    ticketRow.findViewById<View>(R.id.productBadge).visibility = View.GONE

                    // Top-level rows put the inventory source name on its own line above the item
                    // name; bundle rows leave it out.
                    val sourceLabel = if ( basketItem.bundleLeadOrderItemId == null ) ( if (basketItem.saleItem?.inventory?.source?.name != null) basketItem.saleItem?.inventory?.source?.name + "\n" else "") else ""
                    // Bundle rows show their quantity as a suffix, such as "  ×2", because their
                    // price, quantity label and buttons are hidden below.
                    val bundleCount = if ( basketItem.bundleLeadOrderItemId == null ) "" else "  ×" + basketItem.quantity

                    ticketRow.findViewById<TextView>(R.id.nameLabel).setText( sourceLabel + basketItem.name + bundleCount)

                    ticketRow.findViewById<TextView>(R.id.priceLabel).visibility = if ( basketItem.bundleLeadOrderItemId == null ) View.VISIBLE else View.GONE
                    ticketRow.findViewById<TextView>(R.id.priceLabel).setText(App.instance.sharedData.formatPrice(basketItem.unitPrice, basket.currencyId))
                    val stockInfoLabel = ticketRow.findViewById<TextView>(R.id.stockInfo)
                    stockInfoLabel.visibility = View.GONE

                    ticketRow.findViewById<TextView>(R.id.quantityLabel).visibility = if (basketItem.bundleLeadOrderItemId == null) View.VISIBLE else View.GONE
                    // Fee rows show the item's own quantity. Other rows ask sharedData for the
                    // quantity of the sale item, because one row can stand for several items with
                    // that saleItemId.
                    ticketRow.findViewById<TextView>(R.id.quantityLabel).text = if (basketItem.type == ItemTypeFee) {
                        basketItem.quantity.toString()
                    } else {
                        App.instance.sharedData.quantityOfTicket(basketItem.saleItemId).toString()
                    }

                    ticketRow.findViewById<View>(R.id.incrementButton).visibility = if (basketItem.bundleLeadOrderItemId == null && basketItem.type != ItemTypeFee) View.VISIBLE else View.GONE
                    // setOnClickListener replaces any earlier listener, so a reused row acts on
                    // its current item. A step of +1 is passed with the item's multiple, minimum
                    // and maximum order quantities.
                    ticketRow.findViewById<View>(R.id.incrementButton).setOnClickListener{
                        App.instance.sharedData.changeTicketQuantity(basketItem.saleItemId, saleItem?.multiplesOf, saleItem?.minOrderQuantity, saleItem?.maxOrderQuantity, 1, null,{
                            updateView()
                        })
                    }
                    val decrementButton = ticketRow.findViewById<View>(R.id.decrementButton)
                    decrementButton.visibility = if (basketItem.bundleLeadOrderItemId == null && basketItem.type != ItemTypeFee) View.VISIBLE else View.GONE
                    ticketRow.findViewById<View>(R.id.decrementButton).setOnClickListener{
                        // Same call as increment with a step of -1.
                        App.instance.sharedData.changeTicketQuantity(basketItem.saleItemId, saleItem?.multiplesOf, saleItem?.minOrderQuantity, saleItem?.maxOrderQuantity, -1, null,{
                            updateView()
                        })
                    }
                }

                // Removes surplus rows from the end of both the cache and the container, so index
                // i still matches the same child in each.
                while (normalItems.size < ticketViewCache.size) {
                    val view = ticketViewCache.removeAt(ticketViewCache.size - 1)
                    binding.ticketsContainer.removeView(view)
                }
            }

            // While a basket sync is running, the total is dimmed and both payment buttons are
            // disabled.
            val basketSyncInProgress = App.instance.sharedData.isBasketSyncInProgress
            binding.basketTotalLabel.alpha =  if (basketSyncInProgress) 0.5f else 1f
            binding.cashButton.isEnabled = !basketSyncInProgress
            binding.cashButton.alpha = if (basketSyncInProgress) 0.8f else 1f
            binding.cardButton.isEnabled = !basketSyncInProgress
            binding.cardButton.alpha = if (basketSyncInProgress) 0.8f else 1f

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Payment Buttons

    private fun setupPaymentButtons() {
        binding.cashButton.run {
            visibility = if (App.instance.preferences.cashPaymentEnabled) View.VISIBLE else View.GONE
            setOnClickListener {
                onPaymentClick(ExternalApiManager.cash, ::openCashPaymentActivity)
            }
        }
        binding.cardButton.run {
            // One card button serves both keyed card entry and the terminal; it shows if either is
            // enabled.
            visibility = if (App.instance.preferences.cardPaymentEnabled || App.instance.preferences.terminalPaymentEnabled) View.VISIBLE else View.GONE
            setOnClickListener {
                onPaymentClick(cardPaymentMethodBasedOnPreferences(), ::openCardPaymentActivity)
            }
        }
    }

    private fun cardPaymentMethodBasedOnPreferences(): String {
        // When the terminal is enabled, it decides the method even if card entry is enabled too.
        return if (App.instance.preferences.terminalPaymentEnabled) {
            ExternalApiManager.cardPresent
        } else {
            ExternalApiManager.cardNotPresent
        }
    }

    // Payment Button Click Handler

    private fun onPaymentClick(paymentMethod: String, openActivity: () -> Unit) {
        if (!isCustomerDataValidWithAlerts()) return
        if (App.instance.sharedData.basketCount == 0) return

        if (totalIsZero()) {
            App.instance.sharedData.completePayment(activity, paymentMethod)
        } else {
            openActivity()
        }
    }

    fun openCashPaymentActivity() {
        // Clears transactionId before a cash payment. With cash input enabled, a value-selector
        // screen opens; otherwise change is cleared and the payment completes at once.
        App.instance.sharedData.transactionId = null
        if (App.instance.preferences.cashInputEnabled) {
            startActivity(Intent(activity, CustomValueSelectorActivity::class.java))
        } else {
            App.instance.sharedData.change = null
            App.instance.sharedData.completePayment(activity, ExternalApiManager.cash)
        }
    }

    fun openCardPaymentActivity() {
        // Keyed card entry takes precedence over the terminal. The terminal path needs a connected
        // reader, or it shows an alert. With neither enabled, nothing happens.
        if (App.instance.preferences.cardPaymentEnabled) {
            startActivity(Intent(activity, ScanCreditCardActivity::class.java))
        } else if (App.instance.preferences.terminalPaymentEnabled) {
            if (StripeTerminalSettingsFragment.isReaderConnected()) {
                startActivity(Intent(activity, PaymentActivity::class.java))
            } else {
                activity?.let{ StripeTerminalSettingsFragment.showAlertTerminalDisconnected(it)}
            }
        }
    }

    private fun isCustomerDataValidWithAlerts(): Boolean {
        val email: String? = App.instance.sharedData.customerEmail
        val name: String? = App.instance.sharedData.customerName

        return when {
            (email == null && name == null) -> true
            (email == null) || email.isBlank() -> {
                showValidationError(getString(R.string.email_blank_when_name_provided))
                false
            }
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                showValidationError(getString(R.string.email_invalid))
                false
            }
            name == null || name.isBlank() || name.length < 2 -> {
                showValidationError(getString(R.string.name_blank_when_email_provided))
                false
            }
            else -> true
        }
    }

    private fun showValidationError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    private fun totalIsZero(): Boolean {
        // A missing basket counts as a zero total.
        return (App.instance.sharedData.basket?.total ?: 0L) == 0L
    }
    // Customer Details
    private fun setupCustomerDetailsForm() {
        // Fields are filled before the watchers are added, so this initial setText does not write
        // back to sharedData.
        binding.nameField.setText(App.instance.sharedData.customerName ?: "")
        binding.emailField.setText(App.instance.sharedData.customerEmail ?: "")

        binding.nameField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Empty text is stored as null, so a cleared field counts as not provided in
                // isCustomerDataValidWithAlerts.
                App.instance.sharedData.customerName = if (s.toString().length == 0) null else s.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}

        })
        binding.emailField.addTextChangedListener (object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                App.instance.sharedData.customerEmail = if (s.toString().length == 0) null else s.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}

        })
    }
}
