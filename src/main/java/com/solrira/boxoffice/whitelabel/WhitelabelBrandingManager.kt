/*
 * Lets the base manager apply the given branding, then sets the primary, secondary, icon and
 * gradient colors from fixed app color resources, whatever branding was passed in.
 */
package com.solrira.boxoffice.whitelabel

import androidx.core.content.ContextCompat
import com.syvidex.shop.common.branding.BrandingData
import com.syvidex.shop.common.branding.BrandingManager
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R

open class WhitelabelBrandingManager : BrandingManager() {
    override fun update(branding: BrandingData?) {
        // Runs first so that the resource colors below replace whatever the base class set.
        super.update(branding)

        primaryColor = ContextCompat.getColor(App.context, R.color.genericAccent)
        secondaryColor = ContextCompat.getColor(App.context, R.color.secondAccent)
        iconColor = ContextCompat.getColor(App.context, R.color.genericAccent)
        gradientBegin = ContextCompat.getColor(App.context, R.color.gradientBegin)
        gradientEnd = ContextCompat.getColor(App.context, R.color.gradientEnd)
    }
}
