/*
 * Search view that treats every keyboard action in its text field as a submit to the query
 * listener, so an empty query is submitted too.
 */
package com.solrira.boxoffice.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView
import com.solrira.boxoffice.R

class EmptySubmitSearchView : SearchView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    internal lateinit var mSearchSrcTextView: SearchAutoComplete

    internal var listener: SearchView.OnQueryTextListener? = null

    override fun setOnQueryTextListener(listener: OnQueryTextListener?) {
        super.setOnQueryTextListener(listener)

        this.listener = listener

        // The internal text field is looked up each time a listener is set, and its editor
        // listener replaces the one SearchView installs.
        mSearchSrcTextView = findViewById<SearchAutoComplete>(R.id.search_src_text)
        // Submit on editor action even when the query is empty
        mSearchSrcTextView.setOnEditorActionListener { v, actionId, event ->
                listener?.onQueryTextSubmit(query.toString())
                clearFocus()
            // Returning true marks the action as handled for any actionId.
            true
        }
    }
}
