/*
 * Empty ViewModel that BasketFragment obtains; it holds no state or logic.
 */
package com.solrira.boxoffice.order.ui.main

import androidx.lifecycle.ViewModel

class BasketViewModel : ViewModel() {

}
