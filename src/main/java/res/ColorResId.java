package res;

/**
 * Holds a compiled resource id.
 */
public final class ColorResId {
    /**
     * A fixed compiled colour id. It must match the app's generated resources.
     */
    public final static int resId = 2131099810;

}
