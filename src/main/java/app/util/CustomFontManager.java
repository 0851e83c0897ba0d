/*
 * Loads custom typefaces once from the app's "fonts" asset folder and applies them to text views
 * by style. A lazily created singleton reads up to four font files and a theme line spacing in its
 * constructor. Callers then either restyle a TextView, which maps the view's current style (0
 * normal, 1 bold, 2 italic, 3 bold italic) to the matching loaded typeface and tags the view so
 * later calls skip it, or wrap text in a span carrying that typeface. Any style whose file was
 * absent keeps a null typeface, so those calls report failure or leave text unstyled.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import java.io.File;

import app.content.Theme;
import app.resources.DimenIds;
import app.resources.ResourceIds2;
import com.selbero.azimov.view.StyledTypefaceSpan;

public class CustomFontManager {
    private static CustomFontManager instance;
    private final float lineSpacing;
    public Typeface boldItalicTypeface;
    public Typeface italicTypeface;
    public Typeface boldTypeface;
    public Typeface normalTypeface;

    private CustomFontManager(Context context) {
        // Read once here, so later theme changes do not affect views styled through this instance.
        this.lineSpacing = Theme.DimenLookup.of(context).withResId(DimenIds.customFontLineSpacing).resolveFloat();
        try {
            AssetManager assets = context.getAssets();
            if (assets != null) {
                String[] names = assets.list("fonts");
                if (names != null) {
                    // Names other than the four known files get code -1 and are ignored. The try
                    // wraps the whole loop, so a failure on one font stops loading the rest, while
                    // typefaces loaded earlier stay set.
                    for (String str : names) {
                        int c = -1;
                        switch (str) {
                            case "normal.ttf":
                                c = 0;
                                break;
                            case "italic.ttf":
                                c = 2;
                                break;
                            case "bolditalic.ttf":
                                c = 3;
                                break;
                            case "bold.ttf":
                                c = 1;
                                break;
                            default:
                                break;
                        }
                        if (c == 0) {
                            this.normalTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "normal.ttf");
                        } else if (c == 1) {
                            this.boldTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bold.ttf");
                        } else if (c != 2) {
                            if (c == 3) {
                                this.boldItalicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bolditalic.ttf");
                            }
                        } else {
                            this.italicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "italic.ttf");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so construction still succeeds and missing typefaces stay
            // null.
            Logger.logError("CustomFont", "CustomFont", e);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The application context is
     * kept rather than the caller's, and the first caller's context decides the fonts and spacing
     * for the whole process.
     */
    public static synchronized CustomFontManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomFontManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the text unstyled if no typeface was loaded for the style.
     */
    public SpannableStringBuilder createStyledText(CharSequence text, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Typeface typeface = getTypefaceForStyle(style);
        if (typeface != null) {
            // text must not be null.
            builder.setSpan(new StyledTypefaceSpan("", typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    public void applyCustomFont(TextView textView) {
        // Views already carrying the applied tag are skipped entirely, including spacing and
        // flags.
        if (textView != null && !textView.isInEditMode() && textView.getTag(ResourceIds2.customFontTag) != "CUSTOM_FONT_APPLIED") {
            // A view with no typeface is treated as style 0, normal.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0;
            applyTypefaceForStyle(textView, style, false);
            // Spacing and the paint flag are set even when no typeface could be applied, with
            // lineSpacing added and a multiplier of 1.
            textView.setLineSpacing(this.lineSpacing, 1.0f);
            // enable subpixel text positioning
            textView.setPaintFlags(textView.getPaintFlags() | 128);
        }
    }

    /**
     * Returns true when the view is null or already tagged without forceReapply, because nothing
     * needed doing. It returns false only when the needed typeface was never loaded.
     */
    public boolean applyTypefaceForStyle(TextView textView, int style, boolean forceReapply) {
        boolean applied = true;
        if (!(textView == null || (!forceReapply && textView.getTag(ResourceIds2.customFontTag) == "CUSTOM_FONT_APPLIED"))) {
            // Any style other than 1, 2 or 3, including 0 or unknown values, falls through to the
            // normal typeface.
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        Typeface typeface = this.normalTypeface;
                        if (typeface != null) {
                            textView.setTypeface(typeface);
                        } else {
                            applied = false;
                        }
                    } else {
                        Typeface typeface2 = this.boldItalicTypeface;
                        if (typeface2 != null) {
                            textView.setTypeface(typeface2);
                        } else {
                            applied = false;
                        }
                    }
                } else {
                    Typeface typeface3 = this.italicTypeface;
                    if (typeface3 != null) {
                        textView.setTypeface(typeface3);
                    } else {
                        applied = false;
                    }
                }
            } else {
                Typeface typeface4 = this.boldTypeface;
                if (typeface4 != null) {
                    textView.setTypeface(typeface4);
                } else {
                    applied = false;
                }
            }
            // The tag is written only on success, so a view whose font was missing is retried on
            // later calls.
            if (applied) {
                textView.setTag(ResourceIds2.customFontTag, "CUSTOM_FONT_APPLIED");
                textView.setPaintFlags(textView.getPaintFlags() | 128);
            }
        }
        return applied;
    }

    /**
     * Same style mapping as applyTypefaceForStyle. It may return null when that font file was
     * absent.
     */
    public Typeface getTypefaceForStyle(int style) {
        if (style == 1) {
            return this.boldTypeface;
        }
        if (style == 2) {
            return this.italicTypeface;
        }
        if (style != 3) {
            return this.normalTypeface;
        }
        return this.boldItalicTypeface;
    }

    /**
     * Never forces, so already tagged views are left as they are.
     */
    public boolean applyStyle(TextView textView, int style) {
        return applyTypefaceForStyle(textView, style, false);
    }
}
