package res;

/**
 * Holds a compiled resource id.
 */
public final class StringResId {
    /**
     * A fixed compiled string id. It must match the app's generated resources.
     */
    public final static int resId = 2131952106;

}
