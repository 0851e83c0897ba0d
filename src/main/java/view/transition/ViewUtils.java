/*
 * Picks one ViewUtilsImpl when the class loads, ViewUtilsApi29 on API 29 and above and
 * ViewUtilsApi18 below, and routes most static helpers to it. The transition-alpha and clip-bounds
 * Properties wrap these helpers and ViewCompat, so animators can drive them by property.
 */
package view.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Static View helpers that delegate to an implementation chosen by the API level
 * of the running device.
 */
class ViewUtils {

    static final Property<View, Float> TRANSLATION_ALPHA;

    static final Property<View, Rect> CLIP_BOUNDS;

    /**
     * Assigned once in the static initializer and never changed, so every delegating call uses the
     * implementation chosen for the running device.
     */
    private static ViewUtilsImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            IMPL = new ViewUtilsApi29();
        } else {
            IMPL = new ViewUtilsApi18();
        }

        // The Property calls getTransitionAlpha and setTransitionAlpha only when it is used, so it
        // reaches IMPL after the static block has already set it.
        TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
            @Override
            public Float get(View view) {
                return getTransitionAlpha(view);
            }

            @Override
            public void set(View view, Float alpha) {
                setTransitionAlpha(view, alpha);
            }
        };

        CLIP_BOUNDS = new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                // Clip bounds go through ViewCompat instead of IMPL, so they do not depend on the
                // API-level choice above.
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewCompat.setClipBounds(view, clipBounds);
            }
        };
    }

    static void clearNonTransitionAlpha(View view) {
        IMPL.clearNonTransitionAlpha(view);
    }

    static ViewOverlayImpl getOverlay(View view) {
        // The overlay and window ID helpers use the API 18 wrappers at every API level, and each
        // call returns a new wrapper.
        return new ViewOverlayApi18(view);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    static WindowIdImpl getWindowId(View view) {
        return new WindowIdApi18(view);
    }

    static void saveNonTransitionAlpha(View view) {
        IMPL.saveNonTransitionAlpha(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static void setTransitionVisibility(View view, int visibility) {
        IMPL.setTransitionVisibility(view, visibility);
    }

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        IMPL.transformMatrixToGlobal(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }
}
