package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.Styleables;
import app.util.Logger;

/**
 * A custom ImageView.
 * 
 * <p>If no fixed aspect ratios are declared then the view preserved the ratio of its drawable.</p>
 * 
 * <p>To set an aspect ratio simply call {@link #setFixedRatio(float)}.
 * The floating point number should be width/height of the desired ratio.</p>
 *
 */
public class ResizableImageView extends AppCompatImageView {

    /**
     * If a positive value the ratio is fixed. E.g.
     * a value 3/4 means its as wide as 3/4 of its height.
     */
    private double aspectRatio = -1d;

    /**
     * Constructor.
     * 
     * @param context a context
     * @param attrs the attribute set passed by the inflater
     */
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // parse xml attributes
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.resizableImageView);
        // A ratio attribute that is missing or malformed leaves aspectRatio at -1, so the
        // drawable's ratio is used.
        if (a != null) {
            CharSequence ratio = a.getString(Styleables.resizableImageViewFixedRatio);
            if (ratio != null) {
                // parse fixed ratio
                setFixedRatioFromString(ratio.toString());
            }
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            // calculate the height of the image
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width comes from the spec and height is derived from it. With a ratio of 4:3 (1.333)
            // and width 400, the height is floor(400 / 1.333) = 300. Without a positive ratio the
            // drawable's own proportions are used: a 200x100 drawable at width 400 gives 200.
            int h = (int) (aspectRatio > 0
                    ? Math.floor(w / aspectRatio) : Math.floor((1f * w) * d.getIntrinsicHeight() / d.getIntrinsicWidth()));
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set a fixed ratio from the given string.
     * 
     * <p>If the string is not in the form <code>number:number</code> it is ignored
     * and the ratio is unchanged<p>
     * 
     * @param str the string to parse. It should be nonempty and of the form <code>number:number</code>
     */
    public void setFixedRatioFromString(final String str) {
        // validate string
        if (!TextUtils.isEmpty(str) && str.matches("\\d+:\\d+")) {
            // parse string
            String[] ss = str.split(":");
            // Multiplying by 1d forces floating-point division, so "3:4" gives 0.75 rather than 0.
            // A zero denominator such as "4:0" yields Infinity, which is positive and gives a
            // height of 0.
            aspectRatio = (1d * Integer.parseInt(ss[0])) / Integer.parseInt(ss[1]);
        }
    }

    @Override
    public void setImageResource(int resid) {
        try {
            // try to set image resource.
            super.setImageResource(resid);
        } catch (final OutOfMemoryError er) {
            // clean up garbage and log result
            System.gc();
            // A failed decode leaves the previous drawable in place, and the error is logged
            // instead of being thrown.
            Logger.logInfo("ResizableImageView", "OutOfMemoryError", er);
        }
    }

    /**
     * Set a fixed ratio for the image displayed.
     * 
     * <p>The float given should be the width/height aspect ratio of the image displayed.
     * Negative numbers will eliminate a fixed ratio.<p>
     * 
     * <p>The layout is not changed right away. You have to manually trigger it if necessary.</p>
     * 
     * @param aspectRatio the aspect ratio of the image displayed.
     */
    public void setFixedRatio(float aspectRatio) {
        // The layout is not requested here, so a new ratio only takes effect on the next measure
        // pass.
        this.aspectRatio = aspectRatio;
    }

}
