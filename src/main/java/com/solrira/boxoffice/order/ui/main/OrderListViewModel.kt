package com.solrira.boxoffice.order.ui.main

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solrira.boxoffice.App
import com.solrira.boxoffice.api.OrderSummary
import com.solrira.boxoffice.api.RemoteResourceStatus

class OrderListViewModel : ViewModel() {
    val ordersStatus: MutableLiveData<RemoteResourceStatus> = MutableLiveData(RemoteResourceStatus.LOADING)

    val visibleOrders: MediatorLiveData<List<OrderSummary>> = MediatorLiveData()

    val query: MutableLiveData<String> = MutableLiveData("")

    init {
        // Re-emit the current list, or an empty one, whenever the status changes, so observers of
        // visibleOrders also fire on status changes and never see null.
        visibleOrders.addSource(ordersStatus) {
            visibleOrders.value = visibleOrders.value ?: ArrayList()
        }
    }

    fun updateOrders() {
        ordersStatus.value = RemoteResourceStatus.LOADING
        // An empty query is sent as null rather than as an empty string.
        val currentQuery = if (query.value.isNullOrEmpty()) null else query.value
        App.getInstance().externalApiManager.getOrders(
                limit = 50,
                search = currentQuery) {
            // An answer to a query that has since changed is dropped.
            if (currentQuery.orEmpty() != query.value.orEmpty()) return@getOrders
            val orders = it.body()?.orders
            if (it.isSuccessful && orders != null) {
                // The list is set before the status turns LOADED, so observers reacting to LOADED
                // already see the new list.
                visibleOrders.value = orders
                ordersStatus.value = RemoteResourceStatus.LOADED
            } else {
                // A 418 response is reported as no connection. Any other failure, or a success
                // with no orders, is reported as a backend failure.
                if (it.code() == 418) {
                    ordersStatus.value = RemoteResourceStatus.FAILURE_NO_CONNECTION
                } else {
                    ordersStatus.value = RemoteResourceStatus.FAILURE_BACKEND
                }
            }
        }
    }

    fun onSearchQuery(value: String) {
        query.value = value
        updateOrders()
    }
}
