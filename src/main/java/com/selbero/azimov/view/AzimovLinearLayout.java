package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that notifies a listener when its size changes.
 */
public class AzimovLinearLayout extends LinearLayout {

    /**
     * An interface to call when the size of the view changes
     */
    public interface OnSizeChangedListener {

        void onChanged();
    }

    /** The size changed listener */
    private OnSizeChangedListener sizeChangedListener;

    public AzimovLinearLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * The listener is called after every size change and receives no sizes; it must read the size
     * itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {

        super.onSizeChanged(w, h, oldW, oldH);

        if (sizeChangedListener != null) {

            sizeChangedListener.onChanged();
        }
    }

    /**
     * Set the OnSizeChangedListener
     *
     * @param listener the listener to notify, or null
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {

        sizeChangedListener = listener;
    }
}
