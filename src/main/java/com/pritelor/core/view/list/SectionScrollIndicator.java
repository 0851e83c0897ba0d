/*
 * Takes progress and section from the fast scroller and turns them into a vertical offset and a
 * line of text.
 */
package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import xyz.danoz.recyclerviewfastscroller.SectionIndicator;

/**
 * The bubble beside the event list's fast scroller: shows the section the list stands in, at the
 * height that matches the scroll progress.
 */
public class SectionScrollIndicator extends AppCompatTextView implements SectionIndicator<Object> {

    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgress(float progress) {
        android.view.View parent = (android.view.View) getParent();
        if (parent != null) {
            // Progress 0 keeps it at the top and 1 at the bottom; a parent of 500 and a bubble of
            // 100 at 0.5 give 200. With no parent yet, nothing moves.
            setTranslationY(progress * Math.max(0, parent.getHeight() - getHeight()));
        }
    }

    @Override
    public void setSection(Object section) {
        setText(section == null ? null : section.toString());
    }
}
