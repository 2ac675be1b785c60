/*
 * Branding values as received; every field may be null, and BrandingManager keeps its current
 * value for any null field.
 */
package com.syvidex.shop.common.branding

data class BrandingData (
    val primaryColor: String?,
    val secondaryColor: String?,
    val gradientBegin: String?,
    val gradientEnd: String?,
    val iconColor: String?,
    val toolbarLogo: String?,
    val splashLogo: String?,
    val supportUrl: String?
)
