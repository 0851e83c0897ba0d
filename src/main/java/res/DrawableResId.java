package res;

/**
 * Holds a compiled resource id.
 */
public final class DrawableResId {
    /**
     * A fixed compiled drawable id. It must match the app's generated resources.
     */
    public final static int resId = 2131231154;

}
