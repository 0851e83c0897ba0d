/*
 * Reads and writes a view's transition alpha, falling back to its plain alpha once the platform
 * call turns out to be missing. Saving and clearing non-transition alpha do nothing here.
 */
package view.transition;

import android.annotation.SuppressLint;
import android.view.View;

class ViewUtilsApi19 extends ViewUtilsImpl {

    /**
     * The flag is static, so one NoSuchMethodError turns off the transition-alpha calls for all
     * instances for the rest of the process.
     */
    private static boolean transitionAlphaAvailable = true;

    @Override
    public void clearNonTransitionAlpha(View view) {
        // do nothing
    }

    @SuppressLint("NewApi")
    @Override
    public float getTransitionAlpha(View view) {
        if (transitionAlphaAvailable) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // Not available anymore
                transitionAlphaAvailable = false;
            }
        }
        // Example: on the first call the platform method throws, the flag becomes false and
        // getAlpha is returned; later calls skip the try and come straight here.
        return view.getAlpha();
    }

    @Override
    public void saveNonTransitionAlpha(View view) {
        // do nothing
    }

    @SuppressLint("NewApi")
    @Override
    public void setTransitionAlpha(View view, float alpha) {
        if (transitionAlphaAvailable) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                // Not available anymore
                transitionAlphaAvailable = false;
            }
        }
        view.setAlpha(alpha);
    }
}
