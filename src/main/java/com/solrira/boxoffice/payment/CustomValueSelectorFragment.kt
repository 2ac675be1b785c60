/*
 * Lets the user key in the cash collected as a whole number, and shows the basket total and the
 * resulting change. Digit buttons append to a Long value capped at maxValue, and the cancel button
 * drops the last digit. Every edit goes through updateView, which recomputes change as value minus
 * the basket total read from shared app data. The confirm button is enabled only when change is
 * not negative; tapping it stores the change in shared data and completes the payment as cash. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.solrira.boxoffice.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.ExternalApiManager
import com.solrira.boxoffice.databinding.CustomValueSelectorFragmentBinding

public class CustomValueSelectorFragment : Fragment() {

    private var _binding: CustomValueSelectorFragmentBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    protected var value: Long = 0
    protected var minValue: Long = 0
    protected var maxValue: Long = 100_000_000

    protected val maxDecimalPlaces =
        App.getInstance().sharedData.getCurrency(null).attributes.subunit

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CustomValueSelectorFragmentBinding.inflate(inflater, container, false)
        return binding.root

    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCreditInput(view)
        updateView()

        binding.confirmButton.setOnClickListener {
            // Change is recomputed at tap time from the current basket total, and a negative
            // result shows a prompt instead of completing the payment.
            val change = getChange()
            if (change >= 0) {
                App.getInstance().sharedData.change = change
                App.getInstance().sharedData
                    .completePayment(activity, ExternalApiManager.cash)
            } else {
                showPriceInputRequired()
            }
        }

        binding.cashDrawerButton.setOnClickListener {
            App.getInstance().printer.openCashDrawer(activity)
        }

        // The drawer button is shown if the signed-in user has either drawer permission; with no
        // signed-in user, both checks are false and the button is hidden.
        binding.cashDrawerButton.visibility =
            if (App.getInstance().mainManager.userManager.currentlySignedInUser()
                    ?.permissions?.cashDrawerNoSale == true ||
                App.getInstance().mainManager.userManager.currentlySignedInUser()
                    ?.permissions?.cashDrawerCardSale == true
            ) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun getChange(): Long {
        return this.value - getBasketTotal()
    }

    private fun showPriceInputRequired() {
        activity?.let {
            Toast.makeText(
                it,
                getString(R.string.enter_cash_collected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    protected fun setupCreditInput(view: View) {
        val buttons = intArrayOf(
            R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9
        )
        // The loop index is used as the digit, so the ids must stay in order from 0 to 9.
        for (i in buttons.indices) {
            val btn = view.findViewById<Button>(buttons[i])
            btn.setOnClickListener { numericTap(i) }
        }
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener { cancelTap() }

        // With the separator hidden, input stays a whole number that only digit taps build.
        binding.btnDecimalSeparator.visibility = View.INVISIBLE
    }

    private fun cancelTap() {
        // Drops the last digit, e.g. 1234 becomes 123; at 0 the value stays 0.
        value = Math.floorDiv(value, 10)
        updateView()
    }

    private fun numericTap(digit: Int) {
        // Example: value 1234 and tap 5 give 12345. Since value never exceeds maxValue, value * 10
        // + digit cannot overflow a Long, and taps past the cap leave value at maxValue.
        val newValue = value * 10 + digit
        value = Math.min(maxValue, newValue)
        updateView()
    }

    private fun updateView() {
        App.getInstance().sharedData.updateCustomerDetailsView(
            binding.customer.customerName, binding.customer.customerEmail
        )

        val total: Long = getBasketTotal()

        val cash = getString(R.string.cash)
        binding.priceInputValue.text = "$cash: ${App.getInstance().sharedData.formatPrice(value)}"

        val totalText = getString(R.string.total)
        binding.totalValue.text = "$totalText: ${App.getInstance().sharedData.formatPrice(total)}"
        binding.changeValue.visibility = View.GONE

        // Example: total 1500 and value 2000 give change 500, shown on the button. Value 1000
        // gives -500, a short prompt, and a disabled button at half opacity.
        val change = getChange()
        binding.confirmButton.text =
            if (change < 0) binding.confirmButton.context.getString(R.string.enter_cash_collected_short)
            else "${getString(R.string.change)} ${App.getInstance().sharedData.formatPrice(change)}"
        binding.confirmButton.isEnabled = (change >= 0)
        binding.confirmButton.alpha = if (change >= 0) 1f else 0.5f
    }

    private fun getBasketTotal(): Long {
        // With no basket the total counts as 0, so any entered value yields non-negative change.
        return App.getInstance().sharedData.basket?.total ?: 0
    }
}
