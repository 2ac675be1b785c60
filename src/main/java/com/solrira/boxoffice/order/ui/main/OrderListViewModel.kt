package com.solrira.boxoffice.order.ui.main

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solrira.boxoffice.App
import com.solrira.boxoffice.api.OrderSummary
import com.solrira.boxoffice.api.RemoteResourceStatus

class OrderListViewModel : ViewModel() {
    val eventsStatus: MutableLiveData<RemoteResourceStatus> = MutableLiveData(RemoteResourceStatus.LOADING)

    val visibleEvents: MediatorLiveData<List<OrderSummary>> = MediatorLiveData()

    val query: MutableLiveData<String> = MutableLiveData("")

    init {
        // Re-emit the current list, or an empty one, whenever the status changes, so observers of
        // visibleEvents also fire on status changes and never see null.
        visibleEvents.addSource(eventsStatus) {
            visibleEvents.setValue(visibleEvents.getValue() ?: ArrayList())
        }
    }

    fun updateEvents() {
        eventsStatus.value = RemoteResourceStatus.LOADING
        // An empty query is sent as null rather than as an empty string.
        val currentQuery = if (query.value.isNullOrEmpty()) null else query.value
        App.getInstance().externalApiManager.getOrders(
                limit = 50,
                search = currentQuery) {
            // An answer to a query that has since changed is dropped.
            if (currentQuery.orEmpty() != query.value.orEmpty()) return@getOrders
            val events = it.body()?.orders
            if (it.isSuccessful && events != null) {
                // The list is set before the status turns LOADED, so observers reacting to LOADED
                // already see the new list.
                visibleEvents.value = events
                eventsStatus.value = RemoteResourceStatus.LOADED
            } else {
                // A 418 response is reported as no connection. Any other failure, or a success
                // with no orders, is reported as a backend failure.
                if (it.code() == 418) {
                    eventsStatus.value = RemoteResourceStatus.FAILURE_NO_CONNECTION
                } else {
                    eventsStatus.value = RemoteResourceStatus.FAILURE_BACKEND
                }
            }
        }
    }

    fun onSearchQuery(value: String) {
        query.value = value
        updateEvents()
    }
}
