package app.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

import app.util.AppUtils;
import app.util.Logger;

import java.util.HashMap;

/**
 * Utility to extract references from XML Resources
 */


public class ResourceUtils {

    /**
     * Lookup a resource ID by type and name, caching the result
     *
     * @param resourceType
     * @param resourceName
     * @return
     */
    public static int getResourceId(String resourceType, String resourceName) {
        Context context = Controller.getAppContext();
        int result = 0;
        // Key combines type and name, e.g. "string__title"; a null name is not looked up or cached
        // and yields 0.
        String key = resourceType + "__" + resourceName;
        Integer resId = idCache.get(key);
        if (resId == null) {
            if (resourceName != null) {
                // getIdentifier returns 0 when nothing matches, and that 0 is cached too, so
                // misses are not retried.
                resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
                idCache.put(key, resId);
            } else {
                resId = result;
            }
        }

        result = resId;
        return result;
    }

    /**
     * Resolve a string resource by name
     *
     * @param resourceName of string to resolve
     * @return String value or null if none is found
     */
    public static String getStringByName(String resourceName) {
        int resId = getResourceId("string", resourceName);
        // Zero means no such resource, so null is returned rather than throwing.
        if (resId > 0) {
            Context context = Controller.getAppContext();
            return context.getString(resId);
        }

        return null;
    }

    /**
     * Find the width of a seekbar thumb
     *
     * @param context
     * @param seekBar
     * @return
     */
    public static int getSeekBarThumbWidth(Context context, SeekBar seekBar) {
        Integer result = null;
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            result = thumb.getIntrinsicWidth();
        }

        // Falls back to 32 dp when the seek bar has no thumb; an intrinsic width of -1 is returned
        // as is.
        if (result == null) {
            result = AppUtils.dpToPx(32);
        }

        return result;
    }

    /**
     * Fetches the color given an integer
     *
     * @param context
     * @param resId
     * @return
     */
    public static Integer getColor(Context context, int resId) {
        Integer result = null;

        try {
            // Returns null, not a default color, when the id is missing.
            result = context.getColor(resId);
        } catch (Resources.NotFoundException exception) {
            Logger.logError("Reflect", "getResourceColor", exception);
        }

        return result;
    }

    /**
     * Get an integer value by resource Id
     *
     * @param context
     * @param resourceId
     * @return
     */
    public static Integer getIntegerResource(Context context, String resourceId) {
        Integer result = null;
        int inResId = getResourceId("integer", resourceId);
        if (inResId > 0) {
            result = context.getResources().getInteger(inResId);
        }

        return result;
    }

    /**
     * Get an Integer resource
     *
     * @param resourceName
     * @return
     */
    public static Integer getIntegerByName(String resourceName) {
        return getIntegerResource(Controller.getAppContext(), resourceName);
    }

    /**
     * Resolve a drawable context for a drawable
     *
     * @param context
     * @param resId
     * @return
     */
    public static Drawable getDrawable(Context context, int resId) {
        // A zero id is skipped, and lookup or memory failures return null instead of throwing.
        if (resId != 0) {
            try {
                return ContextCompat.getDrawable(context, resId);
            } catch (Resources.NotFoundException exception) {
                Logger.logError("Reflect", "getResourceDrawable. Resources.NotFoundException", exception);
            } catch (OutOfMemoryError e) {
                Logger.logInfo("Reflect", "getResourceDrawable. OutOfMemoryError", e);
            }
        }

        return null;
    }

    /**
     * Resolve a Drawable Resource by name
     *
     * @param context
     * @param resourceName
     * @return
     */
    public static Drawable getDrawableByName(Context context, String resourceName) {
        return getDrawable(context, getResourceId("drawable", resourceName));
    }

    /**
     * Get a Float value for a resource
     *
     * @param resourceName
     * @return
     */
    public static Float getFloat(String resourceName) {
        Float value = null;
        String s = getStringByName(resourceName);
        if (s != null) {
            try {
                // The float is stored as a string resource, so text that is not a number gives
                // null.
                value = Float.parseFloat(s);
            } catch (NumberFormatException e) {
                Logger.logDebug("Reflect", "getResourceFloat", e);
            }
        }

        return value;
    }

    /**
     * Get a boolean based on a bool resource or a string value
     *
     * @param resourceName
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean2(String resourceName, boolean defaultValue) {
        boolean result = defaultValue;
        // Get bool resource first
        int resId = getResourceId("bool", resourceName);
        // A bool resource takes priority over a string resource of the same name.
        if (resId > 0) {
            Context context = Controller.getAppContext();
            return context.getResources().getBoolean(resId);
        } else {
            // Check string value which can be 1 | 0 | true | false | yes | no
            String value = getStringByName(resourceName);
            if (value != null) {
                // Matching ignores case, so "TRUE" and "Yes" count; any other text falls through
                // to the default.
                for (String s : TRUE_VALUES) {
                    if (s.equalsIgnoreCase(value)) {
                        return true;
                    }
                }
                for (String s : FALSE_VALUES) {
                    if (s.equalsIgnoreCase(value)) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Resolve a color reference by name
     *
     * @param context      to use
     * @param resourceName to get
     * @return color value or null if none is found
     */
    public static Integer getColorByName(Context context, String resourceName) {
        Integer result = null;
        int resId = getResourceId("color", resourceName);
        if (resId > 0) {
            result = context.getColor(resId);
        }

        return result;
    }

    /**
     * Set a drawable as a background. A bitmap can be scaled to fit the screen.
     *
     * @param resourceView The view to set the drawable
     * @param drawable     The Drawable to use
     * @param repeated     set to true to scale a bitmap to fit the screen
     */
    public static void setBackgroundFitted(View resourceView, Drawable drawable, Boolean repeated) {
        if (resourceView != null) {
            // The repeated flag is unboxed, so passing null throws.
            if (repeated && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = scaleToScreen(bitmap);
                BitmapDrawable newdrawable = new BitmapDrawable(resourceView.getResources(), bitmap);
                newdrawable.setGravity(Gravity.CENTER);
                resourceView.setBackground(newdrawable);
            } else {
                resourceView.setBackground(drawable);
            }
        }
    }


    /**
     * Set the background drawable
     *
     * @param resourceView
     * @param drawable
     */
    public static void setBackground(View resourceView, Drawable drawable) {
        setBackgroundFitted(resourceView, drawable, Boolean.FALSE);
    }


    private static Bitmap scaleToScreen(Bitmap original) {
        // calculate the scale
        double screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // get the min of the scale
        double maxScale = Math.min(screenHeight / original.getHeight(), (double) Resources.getSystem().getDisplayMetrics()
                .widthPixels
                / original.getWidth());

        // create new sizes
        int newHeight = (int) (maxScale * original.getHeight());
        // Uses the smaller ratio so the whole bitmap fits; e.g. a 500x1000 bitmap on a 1080x1920
        // screen scales by 1.92 to 960x1920.
        int newWidth = (int) (maxScale * original.getWidth());

        // create a matrix and scale to new sizes
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()), new RectF(0, 0, newWidth,
                newHeight), Matrix.ScaleToFit.CENTER);

        // create a new bitmap (scaled) and return
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    // Cache of resource Id's that have been looked up for efficiency
    public static HashMap<String, Integer> idCache = new HashMap<String, Integer>();

    // True or False values that may be used as strings
    private final static String TRUE_VALUES[] = {"1", "true", "yes"};
    private final static String FALSE_VALUES[] = {"0", "false", "no"};

}
