/*
 * Constants that alias three view ids used to look up header views.
 */
package recommendations2;

/**
 * View ids of the matches header layouts.
 */
public final class Ids {
    public static final int image = R.id.image;
    public static final int title = R.id.title;
    public static final int instructions_title = R.id.instructions_title;
}
