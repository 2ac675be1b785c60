/*
 * Builds pill-shaped button backgrounds with a touch ripple. getSelectableDrawableFor pairs a
 * filled or outlined rounded rect with a ripple colour 20% lighter or darker, then masks the
 * ripple to the filled shape. The light-or-dark choice is made for all three channels at once and
 * keeps alpha.
 */
package com.solrira.boxoffice.common.branding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.solrira.boxoffice.App;

import java.util.Arrays;

public class Drawables {
    /**
     * The mask is always filled, so the ripple covers the whole pill even when the visible shape
     * is only an outline.
     */
    public static Drawable getSelectableDrawableFor(int color, boolean stroke) {
        ColorStateList rippleColor = ColorStateList.valueOf(lightenOrDarken(color, 0.2));

        Drawable mask = Drawables.getRoundedRect(color, 1000, false);

        return new RippleDrawable(rippleColor, Drawables.getRoundedRect(color, 1000, stroke), mask);
    }

    private static Drawable getRoundedRect(int color, int radius, boolean stroke) {

        float[] outer = new float[8];
        // Eight values give an x and a y radius for each of the four corners. A 1000 px radius
        // makes fully rounded ends on any normal button height.
        Arrays.fill(outer, radius);
        RoundRectShape roundedShape = new RoundRectShape(outer, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundedShape);
        if (stroke) {
            shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
            // 2 dp, for example 4 px at density 2.0.
            shapeDrawable.getPaint().setStrokeWidth(Drawables.convertDpToPx(2));
        } else
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(color);
        // 1 dp rounded up, so at density 1.5 it is 2 px.
        int inset = (int) Math.ceil(Drawables.convertDpToPx(1));
        return new InsetDrawable(shapeDrawable, inset);
    }

    /**
     * Needs App.getContext() to return a live context.
     */
    public static float convertDpToPx(float dp) {
        return dp * App.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * With ratio 0.2, channels (100,150,200) all allow lightening and give (120,180,240). A single
     * channel of 230 forces darkening, and 230 becomes 184.
     */
    private static int lightenOrDarken(int color, double ratio) {
        if (canLighten(color, ratio))
            return lighten(color, ratio);
        else
            return darken(color, ratio);
    }

    private static int lighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, red, green, blue);
    }

    private static int darken(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private static boolean canLighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return canLightenComponent(red, fraction)
                && canLightenComponent(green, fraction)
                && canLightenComponent(blue, fraction);
    }

    /**
     * For a channel value from 0 to 255, this holds only when value times 1+fraction is below 255.
     * At 0.2 that means 212 or less.
     */
    private static boolean canLightenComponent(int colorComponent, double fraction) {
        int red = Color.red(colorComponent);
        int green = Color.green(colorComponent);
        int blue = Color.blue(colorComponent);
        return red + (red * fraction) < 255
                && green + (green * fraction) < 255
                && blue + (blue * fraction) < 255;
    }

    /**
     * The result is truncated toward zero and floored at 0.
     */
    private static int darkenColor(int color, double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }

    /**
     * The result is truncated and capped at 255, so 101 at 0.2 gives 121.
     */
    private static int lightenColor(int color, double fraction) {
        return (int) Math.min(color + (color * fraction), 255);
    }
}
