/*
 * Declares a ViewModel subclass that holds no state and defines no members.
 */
package com.solrira.boxoffice.payment.ui

import androidx.lifecycle.ViewModel

class PaymentCompletionViewModel : ViewModel() {

}
