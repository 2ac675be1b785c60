/*
 * Shows one order's details and lets staff print it, resend its confirmation email or refund it.
 * On each resume it takes the order id from the hosting OrderDetailsActivity and fetches the order
 * through the app's external API manager. On success it stores the result in orderDetails and
 * rebuilds the summary text, the item rows and the button states. The buttons send further
 * requests for the same id, and each response callback first checks that the view binding still
 * exists, because a reply can arrive after the view is destroyed. Failures appear as toasts, and a
 * 404 while loading closes the activity.
 */
package com.solrira.boxoffice.order.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.OrderCompletionItem
import com.solrira.boxoffice.api.OrderCompletionResponse
import com.solrira.boxoffice.api.OrderDetails
import com.solrira.boxoffice.databinding.OrderDetailsFragmentBinding
import com.solrira.boxoffice.helpers.TimeHelper
import com.solrira.boxoffice.order.OrderDetailsActivity

class OrderDetailsFragment : Fragment() {
    companion object {
        fun newInstance() =
            OrderDetailsFragment()
    }

    private var _binding: OrderDetailsFragmentBinding? = null;
    /**
     * Throws after onDestroyView clears _binding, so asynchronous callbacks must test _binding and
     * not use this accessor.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: OrderDetailsViewModel
    /**
     * Set in onResume; the load, refund and resend requests all use it, and it is empty when the
     * host is not an OrderDetailsActivity.
     */
    private var orderId = ""
    /**
     * Last loaded order, read by updateView and print.
     */
    private var orderDetails: OrderDetails? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OrderDetailsFragmentBinding.inflate(inflater, container, false);
        val view = binding.root
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(OrderDetailsViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()

        // Re-read and reloaded on every resume, so returning to this screen refreshes the order.
        orderId = (activity as? OrderDetailsActivity)?.orderId ?: ""
        loadData()
    }

    private fun loadData() {
        App.instance.externalApiManager.getOrder(orderId) {
            // Dropped once the user has left the screen.
            if (_binding == null) return@getOrder
            // Replaced by whatever body the response carries before the status is checked, so
            // print() and updateView() see that value.
            orderDetails = it.body()
            if (it.isSuccessful && orderDetails != null) {
                // Show details
                updateView()
            }
            else if (it.code() == 418) {
                showNoConnection()
            } else if (it.code() == 404) {
                showAlreadyRefunded()
            } else {
                showRequestFailure()
            }
        }
    }

    private fun updateView() {
        val details = orderDetails ?: return
        // Payment methods are joined with commas, for example Cash and Card become "Cash, Card"; a
        // null or empty list shows the none string.
        binding.mainLabel.text = "${getString(R.string.order_reference)}: ${details.reference}\n" +
            "${getString(R.string.net)}: ${App.instance.sharedData.formatPrice(details.totalExTax, details.currencyId)}\n" +
            "${getString(R.string.tax)}: ${App.instance.sharedData.formatPrice(details.tax, details.currencyId)}\n" +
            "${getString(R.string.total)}: ${App.instance.sharedData.formatPrice(details.total, details.currencyId)}\n" +
            "${getString(R.string.completed_on)}: ${TimeHelper.localDateTime(details.date)}\n" +
            "${getString(R.string.customer)}: ${details.customerName}\n" +
            "${getString(R.string.payment_method)}: ${if (details.paymentMethod.isNullOrEmpty()) getString(R.string.none) else details.paymentMethod?.joinToString(", ") }"

        // Each reload rebuilds the rows, so old rows must be cleared first or they would be
        // duplicated.
        binding.orderItems.removeAllViews()
        details.items?.forEach {
            val view = LayoutInflater.from(activity).inflate(R.layout.order_item, null)
            binding.orderItems.addView(view)
            view.findViewById<TextView>(R.id.nameLabel).text = 
                (it.eventName ?: "") + "\n" + (it.ticketName ?: "")
            view.findViewById<TextView>(R.id.barcodeLabel).text = it.barcode
            // A refunded item gets the refunded label before its price, and a null price is
            // formatted as 0.
            view.findViewById<TextView>(R.id.priceLabel).text =
                (if (it.refunded == true) getString(R.string.refunded_capital) else "") +
                        App.instance.sharedData.formatPrice(it.price ?: 0, details.currencyId)
            // Refunded rows are slightly dimmed.
            view.alpha = if (it.refunded == true) 0.8f else 1.0f
        }


        // Printer availability is checked again on every reload.
        binding.printButton.visibility = if (App.instance.printer.isAvailable()) View.VISIBLE else View.GONE
        binding.printButton.setOnClickListener {
            print()
        }

        binding.resendButton.setOnClickListener {
            resendConfirmationEmail()
        }

        // Enable refund button only while items explicitly marked as not refunded remain
        val canRefund = details.items?.filter { it.refunded == false }?.size ?: 0 > 0
        binding.refundButton.isEnabled = canRefund
        binding.refundButton.alpha = if (canRefund) 1.0f else 0.5f
        binding.refundButton.setOnClickListener {
            refundOrder()
        }
    }

    private fun refundOrder() {
        App.instance.externalApiManager.refundOrder(orderId) {
            // Skips the reply if the view is gone, since binding would throw.
            if (_binding == null) return@refundOrder
            if (it.isSuccessful) {
                refundSuccess()
            } else if (it.code() == 418) {
                showNoConnection()
            } else {
                refundFailure()
            }
        }
    }

    private fun refundFailure() {
        Toast.makeText(activity, getString(R.string.refund_failure), Toast.LENGTH_LONG).show()
    }

    private fun refundSuccess() {
        Toast.makeText(activity, getString(R.string.refund_success), Toast.LENGTH_LONG).show()

        // Only the button is disabled; the item rows keep their old refunded state until the next
        // load.
        binding.refundButton.isEnabled = false;
        binding.refundButton.alpha = 0.5f
    }

    private fun resendConfirmationEmailSuccess() {
        Toast.makeText(activity, getString(R.string.confirmation_email_sent), Toast.LENGTH_LONG).show()
    }

    private fun resendConfirmationEmail() {
        App.instance.externalApiManager.resendConfirmation(orderId) {
            if (_binding == null) return@resendConfirmation
            if (it.isSuccessful) {
                resendConfirmationEmailSuccess()
            } else if (it.code() == 418) {
                showNoConnection()
            } else {
                Toast.makeText(activity, getString(R.string.confirmation_email_failure), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun print() {
        val order = orderDetails ?: return
        // Copies the loaded order into an OrderCompletionResponse for the printer. Arguments are
        // positional and must follow the constructor order. Missing strings become "", a missing
        // price becomes 0 and null items become an empty list.
        App.instance.printer.printOrder(
            OrderCompletionResponse(
                order.id,
                order.reference,
                order.items?.let {
                    ArrayList(
                        it.map { item ->
                            OrderCompletionItem(
                                item.barcode ?: "",

                                item.eventName ?: "",
                                "",

                                item.eventStartDate,
                                item.eventEndDate,
                                item.ticketName ?: "",

                                null,
                                "",
                                "",
                                "",
                                item.itemType,
                                item.fullSpaceName,
                                item.price ?: 0,
                                item.venue,

                                null,
                                item.customerDetailsUnknown
                            )
                        }
                    )
                } ?: ArrayList<OrderCompletionItem>(),
                order.customerName,
                order.customerEmail,
                order.total,
                order.totalExTax,
                order.tax,
                order.currencyId,
                order.date,
                order.customerDetailsUnknown
            )
        )
    }

    /**
     * Any other load failure shows the same message as a lost connection.
     */
    private fun showRequestFailure() {
        showNoConnection();
    }

    private fun showNoConnection() {
        Toast.makeText(activity, getString(R.string.make_sure_you_have_internet_connection), Toast.LENGTH_LONG).show()
    }

    private fun showAlreadyRefunded() {
        Toast.makeText(activity, getString(R.string.order_is_already_refunded), Toast.LENGTH_LONG).show()
        // The screen is closed, because a 404 leaves no order to show.
        activity?.finish()
    }
}
