/*
 * An empty view model that holds no state for the order details screen.
 */
package com.solrira.boxoffice.order.ui.main

import androidx.lifecycle.ViewModel

class OrderDetailsViewModel : ViewModel()
