/*
 * Foreground colour span that keeps the span's RGB but takes its alpha from a separately set
 * fraction, and appends that fraction when written to a Parcel.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * ForegroundColorSpan that supports updating the alpha.
 */
public class AlphaColorSpan extends ForegroundColorSpan {

    /**
     * Fraction from 0 to 1. It starts at 0, so text drawn before setAlpha is called is fully
     * transparent.
     */
    private float alpha;

    public AlphaColorSpan(final int color) {
        super(color);
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        tp.setColor(this.computeColor());
    }

    private int computeColor() {
        // Scales the fraction to the 0-255 channel; for example, 0.5 gives 127 after the int cast.
        final float colorAlpha = 255f * this.alpha;

        final int color = this.getForegroundColor();
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        return Color.argb((int) colorAlpha, r, g, b);
    }

    // changes to alpha value are not written to Parcel... so just write alpha manually
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.alpha);
    }
}
