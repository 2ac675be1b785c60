/*
 * A compound LinearLayout that shows four stage circles and colours each one from the current
 * `stage` and from whether the shared data holds an event or a basket. The constructor reads
 * `stage` and `stageButtonsEnabled` from styled attributes and inflates the layout. It then builds
 * four backgrounds from the first circle's original background and, if enabled, wires clicks on
 * the first three circles before calling `updateView` once. Later changes to `stage` or to the
 * shared data show only after `updateView` is called again.
 */
package com.solrira.boxoffice.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solrira.boxoffice.App
import com.solrira.boxoffice.R

class StageIndicatorView : LinearLayout {
    private lateinit var firstStageCircle: View
    private lateinit var secondStageCircle: View
    private lateinit var thirdStageCircle: View
    private lateinit var fourthStageCircle: View
    private lateinit var fourthStageCircleText: TextView

    /**
     * Holds the layout's own background of the first circle as-is, so every circle set to disabled
     * shares this one Drawable instance.
     */
    private lateinit var circleDisabled: Drawable
    private lateinit var circleSelected: Drawable
    private lateinit var circleEnabled: Drawable
    private lateinit var circleSuccess: Drawable

    var stage: Int
    var stageButtonsEnabled: Boolean


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // Attributes are read by index 0 and 1; the default stage 0 selects no circle, and buttons
        // are enabled unless the attribute says otherwise.
        val array = context.obtainStyledAttributes(attrs, R.styleable.StageIndicatorOptions, 0, 0)
        stage = array.getInt(0, 0)
        stageButtonsEnabled = array.getBoolean(1, true)

        array.recycle()

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.three_stage_indicator, this, true
        )

        firstStageCircle = findViewById(R.id.firstStageCircle)
        secondStageCircle = findViewById(R.id.secondStageCircle)
        thirdStageCircle = findViewById(R.id.thirdStageCircle)
        fourthStageCircle = findViewById(R.id.fourthStageCircle)
        fourthStageCircleText = findViewById(R.id.fourthStageCircleText)

        circleDisabled = firstStageCircle.background

        // `newDrawable().mutate()` gives a separate copy, so tinting it leaves `circleDisabled`
        // untouched; `constantState!!` throws if the background has no constant state.
        circleSelected = firstStageCircle.background.constantState!!.newDrawable().mutate()
        circleSelected.setTint(App.instance.branding.secondaryColor)

        circleEnabled = circleSelected.constantState!!.newDrawable().mutate()
        // Copied from the tinted selected drawable and set to alpha 128 of 255, so enabled circles
        // show the same colour at about half opacity.
        circleEnabled.alpha = 128

        circleSuccess = App.instance.getDrawable(R.drawable.check_circle_light)!!.mutate()
        circleSuccess.setTint(App.instance.branding.secondaryColor)

        // Listeners are attached only here, so changing `stageButtonsEnabled` after construction
        // has no effect; the fourth circle never gets a listener.
        if (stageButtonsEnabled) {
            thirdStageCircle.setOnClickListener {
                // If no hosting Activity can be found, the click does nothing.
                getActivity()?.let {
                    App.instance.sharedData.goToStage(3, it)
                }
            }

            secondStageCircle.setOnClickListener {
                getActivity()?.let {
                    App.instance.sharedData.goToStage(2, it)
                }
            }

            firstStageCircle.setOnClickListener {
                getActivity()?.let {
                    App.instance.sharedData.goToStage(1, it)
                }
            }
        }

        updateView()
    }

    // Unwraps context wrappers until the hosting activity is found
    private fun getActivity(): Activity? {
        try {
            // Walks the `baseContext` chain and stops at the first non-wrapper context; any
            // exception along the way also yields null.
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
        } catch (e: Exception) {
        }

        return null
    }

    constructor(context: Context) : this(context, null)

    /**
     * Stages 4 and 5 both map to the fourth circle; any other number gives null.
     */
    private fun getStageCircle(stage: Int): View? {
        return when (stage) {
            1 -> firstStageCircle
            2 -> secondStageCircle
            3 -> thirdStageCircle
            4, 5 -> fourthStageCircle
            else -> null
        }
    }

    /**
     * In each `when`, the selected check comes before the `stage >= 5` check. For example, with
     * stage 2 and a non-null basket, circle 1 is enabled, circle 2 selected, circle 3 enabled and
     * circle 4 disabled.
     */
    fun updateView() {
        getStageCircle(1)?.let {
            it.background = when {
                stage == 1 -> circleSelected
                stage >= 5 -> circleDisabled
                else -> circleEnabled
            }
        }

        getStageCircle(2)?.let {
            it.background = when {
                stage == 2 -> circleSelected
                stage >= 5 -> circleDisabled
                App.instance.sharedData.event != null -> circleEnabled
                else -> circleDisabled
            }
        }

        getStageCircle(3)?.let {
            it.background = when {
                stage == 3 -> circleSelected
                stage >= 5 -> circleDisabled
                App.instance.sharedData.basket != null -> circleEnabled
                else -> circleDisabled
            }
        }

        getStageCircle(4)?.let {
            it.background = when {
                stage == 4 -> circleSelected
                // At stage 5, circles one to three fall to disabled and this circle takes the
                // success check drawable.
                stage == 5 -> circleSuccess
                else -> circleDisabled
            }
        }

        // The text is only cleared here and is not restored if `stage` later drops below 5.
        if (stage == 5) {
            fourthStageCircleText.text = ""
        }
    }
}
