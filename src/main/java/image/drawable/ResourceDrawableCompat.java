package image.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables through AppCompat while it is available and falls back to the framework
 * resources otherwise.
 */
public final class ResourceDrawableCompat {
  /**
   * Set to false the first time AppCompat classes fail to load, and never set back to true. It is
   * volatile so every thread sees the switch.
   */
  private static volatile boolean appCompatAvailable = true;

  /**
   * AppCompat is tried first. The framework resources are used once AppCompat is off, when its
   * classes are missing, or when it throws NotFoundException.
   */
  private static Drawable loadDrawable(Context context, Context resourcesContext, int id,
      Resources.Theme theme) {
    try {
      if (appCompatAvailable) {
        return loadFromAppCompat(resourcesContext, id, theme);
      }
    } catch (NoClassDefFoundError e) {
      // AppCompat isn't available, so use the framework from now on.
      appCompatAvailable = false;
    } catch (IllegalStateException e) {
      // Only resources of another package may fall back to the plain context lookup.
      if (context.getPackageName().equals(resourcesContext.getPackageName())) {
        // For the app's own package, the failure is rethrown and not hidden by a fallback.
        throw e;
      }
      // For another package's resources, the plain context lookup is used, and the theme is
      // ignored.
      return ContextCompat.getDrawable(resourcesContext, id);
    } catch (Resources.NotFoundException e) {
      // Fall back to the framework resources below.
    }

    // A null theme becomes the resource context's own theme here.
    return loadFromResources(resourcesContext, id, theme != null ? theme
        : resourcesContext.getTheme());
  }

  private static Drawable loadFromResources(Context context, int id, Resources.Theme theme) {
    return ResourcesCompat.getDrawable(context.getResources(), id, theme);
  }

  private static Drawable loadFromAppCompat(Context context, int id, Resources.Theme theme) {
    // A theme is applied by wrapping the context. A null theme leaves the context's own theme in
    // place.
    if (theme != null) {
      context = new ContextThemeWrapper(context, theme);
    }
    Drawable drawable = AppCompatResources.getDrawable(context, id);
    return drawable;
  }

  /**
   * Returns a drawable for the resource id of the given theme.
   *
   * @param context The context to load the drawable with.
   * @param id The resource id.
   * @param theme The theme, which may contain resources that override the specified resource id,
   *  or {@code null} if the default theme should be used.
   */
  public static Drawable getDrawable(Context context, int id, Resources.Theme theme) {
    return loadDrawable(context, context, id, theme);
  }

  /**
   * Returns a drawable for the resource id of the given context.
   *
   * @param context The calling context.
   * @param resourceContext The context with the resources to load.
   * @param id The resource id.
   */
  public static Drawable getDrawableForContext(Context context,  Context resourceContext,
      int id) {
    return loadDrawable(context, resourceContext, id, null);
  }
}
