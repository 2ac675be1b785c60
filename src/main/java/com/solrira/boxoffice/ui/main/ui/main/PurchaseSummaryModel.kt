/*
 * Declares a ViewModel with no members for PurchaseSummaryFragment.
 */
package com.solrira.boxoffice.ui.main.ui.main

import androidx.lifecycle.ViewModel

class PurchaseSummaryModel : ViewModel() {
    
}
