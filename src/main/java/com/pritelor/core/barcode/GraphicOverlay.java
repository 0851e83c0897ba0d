/*
 * Keeps an ordered list of graphics and paints each one, in insertion order, whenever this view
 * draws. add, remove and clear may run on any thread: they change the list under its lock and then
 * post a redraw, and onDraw takes the same lock while it iterates.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview: one graphic per code in view.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final List<T> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void add(T graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        // postInvalidate can be called from a non-UI thread and schedules onDraw for later, after
        // the lock has been released.
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (graphics) {
            // Removes the first equal element; removing a graphic that is not in the list changes
            // nothing but still posts a redraw.
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * The graphic added first that is still in view, or null.
     */
    public T getFirstGraphic() {
        synchronized (graphics) {
            return graphics.isEmpty() ? null : graphics.get(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
