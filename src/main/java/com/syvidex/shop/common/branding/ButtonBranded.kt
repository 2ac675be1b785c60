/*
 * Button that colors itself from App.instance.branding when it is inflated with attributes. The
 * two-argument constructor reads a style index from the PriorityView styleable and picks the
 * background and text color from that index. The other constructors apply no branding. Because it
 * reads App.instance, the application's onCreate must have run first.
 */
package com.syvidex.shop.common.branding

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatButton
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.common.branding.Drawables

class ButtonBranded : AppCompatButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.PriorityView
        )
        // Reads the first attribute of the styleable and defaults to 0 when it is unset.
        val styleId = attributes.getInteger(0, 0)
        attributes.recycle()

        // Style 0 uses the primary branding color, any other style the secondary one
        val color = if (styleId == 0) App.instance.branding.primaryColor else App.instance.branding.secondaryColor

        // Example: style 1 gets a drawable in the secondary color with the true flag and
        // secondary-colored text; style 2 gets no background and secondary-colored text.
        val background = when (styleId) {
            0 -> Drawables.getSelectableDrawableFor(color, false)
            1 -> Drawables.getSelectableDrawableFor(color, true)
            else -> null
        }

        setBackground(background)
        setTextColor(if (styleId == 0) Color.WHITE else color)
        // Clears any state-based animator that the theme would otherwise apply.
        stateListAnimator = null
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Log.d("branded", "button2")
    }

}
