/*
 * Supplies action bar, icon, color and column count values from resources. The class holds no
 * state and resolves each value against the Context passed to the call.
 */
package app.multievent.di;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.content.ResourceUtils;
import resources.ColorResources;
import app.resources.IntegerResources;

public class ThemeProvider {
    public Drawable getActionBarBackground(Context context) {
        // When the lookup for actionbar_me_bg gives null, a plain ColorDrawable of the action bar
        // color is used instead.
        Drawable bg = ResourceUtils.getDrawableByName(context, "actionbar_me_bg");
        if (bg == null) {
            bg = new ColorDrawable(ContextCompat.getColor(context, ColorResources.actionBarColor));
        }
        return  bg;
    }

    public int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, ColorResources.actionBarColor);
    }

    public Drawable getMultiEventIcon(Context context) {
        // There is no fallback here, so a null from the lookup reaches the caller.
        return ResourceUtils.getDrawableByName(context, "multievent_icon");
    }

    public int getColumnCount(Context context) {
        return context.getResources().getInteger(IntegerResources.columnCount);
    }

    public int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, ColorResources.primaryColor);
    }

    public int getAccentColor(Context context) {
        return ContextCompat.getColor(context, ColorResources.accentColor);
    }
}
