/*
 * Holds constant integer layout resource ids named footer, header and item.
 */
package app.res.ids;

public final class LayoutResIds {
    public static final int footerLayoutId = 2131493267;
    public static final int headerLayoutId = 2131493041;

    public static final int itemLayoutId = 2131493040;
}
