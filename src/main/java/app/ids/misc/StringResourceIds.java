/*
 * Holds one string resource id as a compile-time integer constant.
 */
package app.ids.misc;

public final class StringResourceIds {

	public static final int resId = 2131952934;

}
