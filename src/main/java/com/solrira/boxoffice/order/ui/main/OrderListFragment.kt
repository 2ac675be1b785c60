/*
 * Lists orders with live search and pull-to-refresh, and opens OrderDetailsActivity for a chosen
 * order. In onActivityCreated it connects the list, the search box and the swipe container to
 * OrderListViewModel, observes visibleOrders and starts the first load. Each emission replaces
 * items, updates the status views from ordersStatus, and then calls notifyDataSetChanged on the
 * adapter, which was built with this fragment.
 */
package com.solrira.boxoffice.order.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.solrira.boxoffice.api.OrderSummary
import com.solrira.boxoffice.api.RemoteResourceStatus
import com.solrira.boxoffice.databinding.OrderListFragmentBinding
import com.solrira.boxoffice.order.OrderDetailsActivity
import com.solrira.boxoffice.order.OrderListAdapter

class OrderListFragment : Fragment() {
    companion object {
        fun newInstance() = OrderListFragment()
    }

    private var _binding: OrderListFragmentBinding? = null;
    private val binding get() = _binding!!
    private lateinit var viewModel: OrderListViewModel

    /**
     * Created with a reference to this fragment when the fragment is constructed, before any view
     * exists.
     */
    protected val adapter = OrderListAdapter(this)

    var items: List<OrderSummary> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OrderListFragmentBinding.inflate(inflater, container, false);
        val view = binding.root
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    fun openOrderView(order: OrderSummary?) {
        val intent = Intent(activity, OrderDetailsActivity::class.java)
        // A null order puts a null id extra.
        intent.putExtra(OrderDetailsActivity.ORDER_ID, order?.id)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(OrderListViewModel::class.java)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter

        // Keeps the search field expanded instead of collapsed to an icon.
        binding.searchView.setIconifiedByDefault(false);
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the default handling; filtering happens on
                // every text change instead.
                return false
            }
            override fun onQueryTextChange(query: String): Boolean {
                viewModel.onSearchQuery(query)
                return true
            }
        })

        // Pull to refresh
        binding.swipeContainer.setOnRefreshListener {
            // The swipe spinner is cleared at once; loading is shown by progressBar when the
            // observer next runs.
            binding.swipeContainer.isRefreshing = false
            viewModel.updateOrders()
        }


        // Status views are refreshed only when visibleOrders emits, so a status change alone does
        // not update them.
        viewModel.visibleOrders.observe(viewLifecycleOwner, Observer {
            items = it

            // Status views visibility
            try {
                binding.progressBar.visibility = if (viewModel.ordersStatus.value == RemoteResourceStatus.LOADING) View.VISIBLE else View.GONE
                // For example, LOADED with zero orders shows emptyData and hides the other three
                // status views.
                binding.emptyData.visibility = if (viewModel.ordersStatus.value == RemoteResourceStatus.LOADED &&  it.isEmpty()) View.VISIBLE else View.GONE

                binding.noConnection.visibility = if (viewModel.ordersStatus.value == RemoteResourceStatus.FAILURE_NO_CONNECTION) View.VISIBLE else View.GONE
                binding.failureBackend.visibility = if (viewModel.ordersStatus.value == RemoteResourceStatus.FAILURE_BACKEND) View.VISIBLE else View.GONE
            } catch (e: Exception) {}

            adapter.notifyDataSetChanged()
        })

        // Initial load; later reloads come only from pull-to-refresh.
        viewModel.updateOrders()
    }
}
