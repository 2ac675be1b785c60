/*
 * Holds the current branding colors, logo URLs and support link, starting from fixed defaults.
 * update merges in BrandingData field by field. A value that is null, or that is not a parsable
 * color, keeps the previous value, so partial data overrides only what it supplies. After merging,
 * update asks PicassoHelper to load both logo URLs.
 */
package com.syvidex.shop.common.branding

import android.graphics.Color
import com.solrira.boxoffice.helpers.PicassoHelper

open class BrandingManager {

    private val default = Color.parseColor("#011673")

    var primaryColor = default
    var secondaryColor = default
    var iconColor = default

    var gradientBegin = Color.parseColor("#000000")
    var gradientEnd = Color.parseColor("#000000")

    var toolbarLogo = ""
    var splashLogo = ""
    var supportUrl = ""

    open fun update(branding: BrandingData?) {
        // Null data changes nothing and loads no logos.
        if (branding == null) return

        primaryColor = colorFromString(branding.primaryColor, primaryColor)
        secondaryColor = colorFromString(branding.secondaryColor, secondaryColor)
        iconColor = colorFromString(branding.iconColor, iconColor)

        gradientBegin = colorFromString(branding.gradientBegin, gradientBegin)
        gradientEnd = colorFromString(branding.gradientEnd, gradientEnd)

        toolbarLogo = branding.toolbarLogo ?: toolbarLogo
        splashLogo = branding.splashLogo ?: splashLogo
        supportUrl = branding.supportUrl ?: supportUrl

        PicassoHelper.load(splashLogo)
        PicassoHelper.load(toolbarLogo)
    }

    /**
     * Color.parseColor throws on null or malformed input (for example "#12345", which has the
     * wrong length), and any throwable falls back to defaultColor.
     */
    private fun colorFromString(color: String?, defaultColor: Int): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Throwable) {
            defaultColor
        }
    }
}
