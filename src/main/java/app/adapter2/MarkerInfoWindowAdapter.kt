/*
 * Fills the map's info window content for venue and user-pin markers. One view is inflated at
 * construction and rebound on every getInfoContents call. For venues, an image that is not yet
 * cached loads with a placeholder. Its success listener reopens the marker's window once per link,
 * so the finished image appears on the next bind. The description shows an event count, a subtitle
 * or nothing.
 */
package app.adapter2

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.content.MapMarkerData
import app.content.Venue
import app.map.dialog.PinDialogs
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import app.resources.PluralIds
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.resources.ResourceIdsTwo
import app.util.ImageUtil
import app.util.MediaCache
import app.util.ViewUtil
import com.selbero.azimov.Controller

class MarkerInfoWindowAdapter(container: ViewGroup?) : GoogleMap.InfoWindowAdapter {
    /**
     * The view is made once and shared by every marker, so each bind must set or hide every child
     * it uses.
     */
    private val context: Context = Controller.getContext()
    private val view: View = LayoutInflater.from(context)
        .inflate(ResourceIds.markerInfoWindow, container, false)

    /** The image link whose window was reopened once it loaded; a new link reopens again. */
    private var reopenedLink: String? = null

    private fun bindMarker(marker: Marker, view: View?) {
        val imageView = view?.findViewById<ImageView>(ResourceIds2.markerImage)
        val title = view?.findViewById<TextView>(ResourceIds2.markerTitle)
        val description = view?.findViewById<TextView>(ResourceIds2.markerDescription)

        // Markers without a parsable key, or of other types, leave the view as the previous bind
        // left it.
        val key = PinDialogs.parseMarkerKey(marker)
        if (key != null) {
            when (key.type) {
                MapMarkerData.MarkerType.VENUE -> {

                    // venue
                    val venue = Venue(key.dataObject)

                    // load image
                    val link = venue.link
                    if (!TextUtils.isEmpty(link)) {
                        // check if the link is cached or not. if it's not, set a listener to try
                        // and open the info window after it is retrieved.
                        val imageCache = MediaCache.getInstance()
                        // Google Maps draws an info window as a snapshot, so an image that
                        // finishes later only appears when the window is shown again.
                        if (!imageCache.isCached(link)) {
                            ImageUtil.ImageViewRequest.forUrl(imageView, link).setPlaceholder(
                                ViewUtil.getPlaceholder(
                                    context, ViewUtil.PlaceholderType.VENUE
                                )
                            )
                                .setSuccessListener {
                                    // Reopening only once per link prevents a loop, since
                                    // showInfoWindow rebinds and can start another load.
                                    if (reopenedLink != link) {
                                        reopenedLink = link
                                        marker.showInfoWindow()
                                    }
                                }
                                .load()
                        } else {
                            // A cached image loads with no placeholder or listener.
                            ImageUtil.ImageViewRequest.forUrl(imageView, link).load()
                        }
                    } else imageView?.setImageDrawable(
                        ViewUtil.getPlaceholder(
                            context, ViewUtil.PlaceholderType.VENUE
                        )
                    )

                    title?.setText(marker.title)
                    // The count is passed as both the plural quantity and the format argument; for
                    // example, 3 gives the plural text for 3 events.
                    val eventCount = venue.countEvents(true)
                    if (eventCount > 0) {
                        val eventStr = context.getResources()
                            .getQuantityString(PluralIds.venueEventCount, eventCount, eventCount)
                        description?.setVisibility(View.VISIBLE)
                        description?.setText(eventStr)
                    } else {
                        // With no events, a non-empty subtitle is shown; otherwise the description
                        // is hidden.
                        val sub = venue.subtitle

                        if (!TextUtils.isEmpty(sub)) {
                            description?.setVisibility(View.VISIBLE)
                            description?.setText(sub)
                        } else description?.setVisibility(View.GONE)
                    }
                }

                // User pins get a fixed drawable and the marker title, with no description.
                MapMarkerData.MarkerType.USER_PIN -> {
                    imageView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, ResourceIdsTwo.userPin
                        )
                    )
                    title?.setText(marker.title)
                    description?.setVisibility(View.GONE)
                }

                else -> {}
            }
        }
    }

    ///
    //
    // GoogleMap.InfoWindowAdapter
    //
    ///
    override fun getInfoWindow(marker: Marker): View? {
        // Returning null here makes the map keep its default frame and ask getInfoContents for the
        // content.
        return null
    }

    override fun getInfoContents(marker: Marker): View? {
        bindMarker(marker, view)
        return view
    }
}
