/*
 * Holds drawable ids for three share icons and a fallback shortcut icon. The values are R.drawable
 * ids, to be loaded through Resources.
 */
package resources;

/**
 * Drawable resource ids by name.
 */
public final class DrawableIds {
  public static final int shareEmailIcon = R.drawable.share_email_icon;
  public static final int shareLinkedinIcon = R.drawable.share_linkedin_icon;
  public static final int shareSmsIcon = R.drawable.share_sms_icon;
  public static final int shortcutFallbackIcon = R.drawable.shortcut_fallback_icon;
}
