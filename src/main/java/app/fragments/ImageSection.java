/*
 * Shows a map tile image for the venue tied to the current item. The constructor resolves the tile
 * URL from the item's venue model; without one the URL stays null and the section reports
 * NOT_ATTACHED. The image loads each time the view is attached to a window, and a tap routes a
 * "/zoom_image" navigation carrying the same URL.
 */
package app.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import analytics.Nav;
import app.content.DataObject;
import app.content.MapRegion;
import app.util.ActionRouter;
import app.util.EntityFactory;
import app.util.ImageUtil;

public class ImageSection extends DetailsSection {
    /**
     * Null until a venue is found; drives both visibility and the image requests.
     */
    private String zoomUrl;

    public ImageSection(Cursor cursor, CardHost cardHost, DataObject item) {
        super(cursor, cardHost, item);
        loadZoomUrl();
    }

    /**
     * Loads the zoom url.
     */
    public void loadZoomUrl() {
        // Only a found venue overwrites zoomUrl, so calling this again for an item with no venue
        // keeps any earlier URL.
        DataObject venue = EntityFactory.toVenueModel(item);
        if (venue != null) {
            zoomUrl = MapRegion.getTilesUrlForVenue(venue.getSerial());
        }
    }

    @Override
    public DetailsItem.State getState() {
        // A null or empty URL removes the section entirely rather than showing a blank image.
        if (TextUtils.isEmpty(zoomUrl)) {
            return DetailsItem.State.NOT_ATTACHED;
        }
        return DetailsItem.State.VISIBLE;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        final ImageView imageView = new ImageView(getContext());
        imageView.addOnAttachStateChangeListener(new
                                                         View.OnAttachStateChangeListener() {

                                                             // Loading waits for attachment and repeats on every
                                                             // re-attach; detaching does nothing.
                                                             @Override
                                                             public void
                                                             onViewAttachedToWindow(View v) {
                                                                 // setup loader
                                                                 ImageUtil.ImageViewRequest.forUrl(imageView, zoomUrl).load();
                                                             }

                                                             @Override
                                                             public void
                                                             onViewDetachedFromWindow(View v) {
                                                             }
                                                         });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // post nav
                Nav nav = new Nav("/zoom_image");
                nav.setImageUrl(zoomUrl);

                ActionRouter.routeDefault(nav);
            }
        });
        return imageView;
    }
}
