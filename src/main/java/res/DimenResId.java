package res;

/**
 * Holds a compiled resource id.
 */
public final class DimenResId {
    /**
     * A fixed compiled dimension id. It must match the app's generated resources.
     */
    public final static int resId = 2131166137;

}
