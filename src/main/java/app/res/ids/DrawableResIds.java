/*
 * Holds a constant integer resource id named for the login info image.
 */
package app.res.ids;

public final class DrawableResIds {

    public static final int loginInfoImageId = 2131231414;
}
