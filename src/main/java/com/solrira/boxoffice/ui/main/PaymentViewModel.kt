/*
 * A ViewModel with no state or behaviour.
 */
package com.solrira.boxoffice.ui.main

import androidx.lifecycle.ViewModel

class PaymentViewModel : ViewModel() {
}
