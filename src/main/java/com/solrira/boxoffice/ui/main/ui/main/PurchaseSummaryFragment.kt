/*
 * Fragment that inflates the purchase summary layout and gets its PurchaseSummaryModel once the
 * host activity has been created.
 */
package com.solrira.boxoffice.ui.main.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.solrira.boxoffice.R
import androidx.fragment.app.Fragment

class PurchaseSummaryFragment : Fragment() {

    companion object {
        fun newInstance() = PurchaseSummaryFragment()
    }

    /**
     * This is set only in onActivityCreated, so reading it before that call throws.
     */
    private lateinit var viewModel: PurchaseSummaryModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.purchase_summary_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the model lasts across configuration changes of this
        // fragment.
        viewModel = ViewModelProviders.of(this).get(PurchaseSummaryModel::class.java)
    }

}
