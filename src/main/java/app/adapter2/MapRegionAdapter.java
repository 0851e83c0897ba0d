/*
 * Binds each map-region cursor row to a title, an optional subtitle and a marker shown only on the
 * current region. The image slot is always hidden. Each row gets a click listener that first sends
 * a local broadcast carrying the region serial and its deep-map flag and center, then hands the
 * click to the listener given to the constructor. Deep-map columns may be absent from the cursor;
 * the lookup then throws, the exception is logged, and the defaults (not deep, empty center) are
 * used.
 */
package app.adapter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.MapRegion;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.util.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base class for displaying digital maps
 */
public class MapRegionAdapter extends RowAdapter2 {

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        final long serial = c.getLong(MapRegion.MAP_REGION_COLUMNS.indexOfName("_id"));

        boolean isDeepMap = false;
        String deepMapCenter = "";

        // getColumnIndexOrThrow throws when the projection lacks a column; the catch below keeps
        // the defaults in that case.
        try {
            int isDeepMapColumnIndex = c.getColumnIndexOrThrow("is_deep_map");
            if (isDeepMapColumnIndex > 0) {

                //Check if it's a deep map
                final int deepMapInt = c.getInt(isDeepMapColumnIndex);
                // Only the value 1 marks a deep map; any other stored value counts as false.
                isDeepMap = deepMapInt == 1;

                //Get the deep map center
                int deepMapCenterIdColumnIndex = c.getColumnIndexOrThrow("deep_map_centre_id");
                if (deepMapCenterIdColumnIndex >= 0) {
                    deepMapCenter = c.getString(deepMapCenterIdColumnIndex);
                }
            }
        } catch (Exception ex) {
            Logger.debug("MapRegionAdapter", "Error in bindView");
        }

        // hide the image..
        v.findViewById(ResourceIds2.subtitleRowImage).setVisibility(View.GONE);

        final String title = c.getString(MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.name"));

        // set the main text
        ((TextView)v.findViewById(ResourceIds2.subtitleRowTitle)).setText(title);

        // get the text
        final String subtitle = c.getString(MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.subtitle"));

        // check..
        final TextView txt = (TextView)v.findViewById(ResourceIds2.subtitleRowDetail);
        // A null or empty subtitle hides the detail line rather than leaving it blank.
        if (!TextUtils.isEmpty(subtitle)) {
            txt.setText(subtitle);
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }

        final ImageView favorite = (ImageView)v.findViewById(ResourceIds2.markerId);
        // The marker is hidden explicitly on non-current rows so a recycled row view does not keep
        // a stale marker.
        if (serial == MapRegion.getCurrentMapRegionSerial()) {
            // show the favorite
            favorite.setVisibility(View.VISIBLE);

            // set the marker image
            favorite.setImageResource(ResourceIdsTwo.currentMarker);
        } else {
            // hide the favorite
            favorite.setVisibility(View.GONE);
        }

        //Set an on click listener
        final View.OnClickListener rowClickListener = createRegionClickListener(context, serial, isDeepMap, deepMapCenter);

        //Set the listener
        v.setOnClickListener(rowClickListener);
    }

    /**
     * Get the row layout resource ID
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.mapRegionRowLayout;
    }

    public MapRegionAdapter(Context context, Cursor c, View.OnClickListener clickListener) {
        // The cursor and click listener go to RowAdapter2; that listener is the one each row click
        // forwards to after the broadcast.
        super(context, c, clickListener);
    }

    /**
     * Create a map region click listener
     */
    private View.OnClickListener createRegionClickListener(final Context context, final long mapRegionId, final boolean isDeepMap, final String deepMapCenter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcast locally so the map screen reloads for the selected region before
                // the outer listener runs.
                Intent intent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
                // These extra keys carry the serial, flag and center captured when the row was
                // bound, not values re-read at click time.
                intent.putExtra("EXTRA_MAP_REGION_SERIAL", mapRegionId);
                intent.putExtra("extra_is_deep_map", isDeepMap);
                intent.putExtra("extra_deep_map_center", deepMapCenter);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // clickListener is the listener stored by RowAdapter2 from the constructor.
                clickListener.onClick(view);
            }
        };
    }
}
