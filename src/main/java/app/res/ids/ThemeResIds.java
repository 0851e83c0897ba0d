/*
 * Holds constant integer resource ids named for primary and secondary themes.
 */
package app.res.ids;

public final class ThemeResIds {

    public static final int primaryThemeId = 2131099902;
    public static final int secondaryThemeId = 2131100664;
}
