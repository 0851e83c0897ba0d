/*
 * Exposes two view IDs from the generated R class as named constants.
 */
package app.view;

public final class ResourceIds {
    public static final int resourceIdFirst = R.id.attributes_types_wrapper;
    public static final int resourceIdSecond = R.id.booth_card_view_shimmer;
}
