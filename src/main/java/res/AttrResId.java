package res;

/**
 * Holds a compiled resource id.
 */
public final class AttrResId {
    /**
     * A fixed compiled attribute id. It must match the app's generated resources.
     */
    public final static int resId = 2130968969;

}
