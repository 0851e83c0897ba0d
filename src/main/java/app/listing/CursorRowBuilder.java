/*
 * Turns each row of a details cursor into a display row for one data object. bindRow stores the
 * cursor, checks the row's access value and then picks a path: rows carrying a link, a url or a
 * feedback set go through createTypedRow, and the rest go through the style type read from the
 * type column. Both paths first ask the registry for a presenter loader matching that type and
 * fall back to the built-in mapping only when none exists. Subclasses change the mapping by
 * overriding createTypedRow, createRowOfType, createHeaderRow or createSubvenuesMapRow, and all of
 * them read the cursor set by bindRow.
 */
package app.listing;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selbero.azimov.Controller;

import app.adapter.CardHost;
import app.adapter.DetailsItem;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.content.MapRegion;

import app.detail.DetailModuleContract;

import app.fragments.ActionButtonFragment;
import app.fragments.AppInstallFragment;
import app.fragments.CategoryListFragment;
import app.fragments.CursorListFragment;
import app.fragments.DefaultCursorFragment;
import app.fragments.EmptySection;
import app.fragments.EventListRow;
import app.fragments.EventListSection;
import app.fragments.FavoriteRow;
import app.fragments.HeaderSection;
import app.fragments.HeaderSection2;
import app.fragments.ImageSection;
import app.fragments.IndexListSection;
import app.fragments.ItemListSection;
import app.fragments.LinkOrFeedbackFragment;
import app.fragments.MapDetailSection;
import app.fragments.MessagesSection;
import app.fragments.PollsSection;
import app.fragments.RatingRow;
import app.fragments.SessionListSection;
import app.fragments.ShareSection;
import app.fragments.TagsSection;
import app.fragments.TimedRow;
import app.fragments.VenueListRow;
import app.fragments.CardSection;

import app.ui.ViewRegistry;

import app.sync.RestrictionChecker;

import app.util.EntityFactory;
import app.util.OverlayStore;

import map.MapComponent;
import map.MapPlugin;

import com.pritelor.core.model.ProductCore;

import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

public class CursorRowBuilder {
    protected final DataObject item;
    protected final CardHost environment;
    /**
     * Current row; replaced on every bindRow call, so each create method must run only after
     * bindRow has set it.
     */
    protected Cursor cursor;
    /**
     * Created on the first FEEDBACK row and then reused for every later feedback row built by this
     * instance.
     */
    protected ViewRegistry feedbackHelper;
    /**
     * Supplies the presenter loaders and the style for each type string.
     */
    protected final DetailModuleContract registry;

    public CursorRowBuilder(DataObject item, CardHost host, DetailModuleContract registry) {
        this.item = item;
        this.environment = host;
        this.registry = registry;
    }

    @Nullable
    private DetailsItem createRow() {
        // Link detection comes first, so a row with a url or feedback set never reaches the style
        // mapping in createRowOfType, whatever its style.
        if (hasLink()) {
            return createTypedRow();
        } else {
            return createRowFromType();
        }
    }

    @Nullable
    private DetailsItem lookupPresenter(String type) {
        // The registry may have no loader for a type; null here makes callers fall back to their
        // own mapping instead of failing.
        Function3<Cursor, CardHost, DataObject, DetailsItem> result = registry.createPresenter().createLoader(type);
        return result != null ? result.invoke(cursor, environment, item) : null;
    }

    private JSONObject getExtras() {
        // Column 4 holds the optional extras as JSON text.
        return parseJson(cursor.getString(4));
    }

    private DetailsItem createRowFromType() {
        // Column 2 is the type string, used both as the presenter key and as the style key.
        String type = cursor.getString(2);
        DetailsItem result = lookupPresenter(type);
        return result != null ? result : createRowOfType(registry.createStyle(type).getStyleType());
    }

    /**
     * Returns an empty object for empty or malformed text, so getExtras never returns null and the
     * has() checks stay simple. Example: "{bad" throws inside, the exception is swallowed, and the
     * empty object comes back.
     */
    private static JSONObject parseJson(String json) {
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    private boolean hasLink() {
        // A non-empty column 3 is enough on its own; otherwise the extras must contain a url or
        // feedback_set key.
        String link = cursor.getString(3);
        JSONObject extras = getExtras();
        return !TextUtils.isEmpty(link) || extras.has("url") || extras.has("feedback_set");
    }

    /**
     * checks the row's access value against the current user.
     *
     * @return true if all ok, false otherwise
     */
    protected boolean isAllowed() {
        // Column 5 carries the access value handed to checkPermission.
        return checkPermission(
                cursor.getString(
                        5));
    }

    /**
     * check if current user has a required permission
     *
     * @param access the access value of the row
     * @return true if the row may be shown
     */
    protected boolean checkPermission(String access) {
        // Delegates to the shared restriction checker with the application context; subclasses can
        // override this to apply another rule.
        return RestrictionChecker.getInstance().isAllowed(Controller.getAppContext(), access);
    }

    /**
     * @return a row for an item having a link, an url or a feedback set attached.
     */
    protected DetailsItem createTypedRow() {
        String type = cursor.getString(2);
        DetailsItem row = lookupPresenter(type);
        if (row != null) {
            return row;
        } else {
            DetailsDisplayQuery.DetailStyle style = registry.createStyle(type);
            // Only the FEEDBACK style gets the timed row; every other style of a linked row
            // becomes a link-or-feedback row.
            if (style.getStyleType() == DetailsDisplayQuery.DetailStyleType.FEEDBACK) {
                if (feedbackHelper == null) {
                    feedbackHelper = new ViewRegistry();
                }
                row = new TimedRow(cursor, environment, item, feedbackHelper);
            } else {
                row = new LinkOrFeedbackFragment(cursor, environment, item);
            }
            return row;
        }
    }

    /**
     * creates a row for an item.
     *
     * @param cursor cursor with the item data set
     * @return a new row, or null if the row is not allowed
     */
    @Nullable
    public DetailsItem bindRow(Cursor cursor) {
        this.cursor = cursor;
        // The permission check reads the new cursor, so the assignment above must come first; a
        // denied row yields null and no row object is built.
        return isAllowed() ? createRow() : null;
    }

    protected DetailsItem createVenueMapRow() {
        // the plugin list is fetched but not used
        for (MapPlugin plugin : ProductCore.getInstance().getModule(MapComponent.class).getPluginProvider().getPlugins()) {
        }
        boolean isImageMap = false;
        long serial;
        // Without a venue model the image check is skipped and the map section is used.
        DataObject venue = EntityFactory.toVenueModel(item);
        if (venue != null) {
            serial = venue.getSerial();
            // The venue serial selects a tile url, and the static image section is chosen only if
            // that url names an image file.
            String venueImageUrl = MapRegion.getTilesUrlForVenue(serial);
            isImageMap = OverlayStore.isImageFile(venueImageUrl);
        }
        if (isImageMap) {
            return new ImageSection(cursor, environment, item);
        } else {
            return new MapDetailSection(cursor, environment, item);
        }
    }

    /**
     * Maps a style type to a row; any type not listed yields an EmptySection, so the base result
     * is never null.
     */
    protected DetailsItem createRowOfType(DetailsDisplayQuery.DetailStyleType type) {
        DetailsItem result = null;
        switch (type) {
            case HEADER:
            case HEADER_CENTERED_TITLE:
                // Both header styles go through createHeaderRow, so a subclass can swap the header
                // for both of them at once.
                result = createHeaderRow();
                break;

            case ADD_FAVORITE:
                result = new FavoriteRow(cursor, environment, item);
                break;

            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                result = new HeaderSection2(cursor, environment, item);
                break;

            case RELATED: {
                result = new CardSection(cursor, environment, item);
                break;
            }

            case SESSION_LIVE_POLLS:
                result = new PollsSection(cursor, environment, item);
                break;

            case SESSION_LIVE_STREAM:
                result = new MessagesSection(cursor, environment, item);
                break;

            case PARTICIPANTS:
                result = new VenueListRow(cursor, environment, item);
                break;

            case ACTION_ADDRESS:
                result = new ActionButtonFragment(cursor, environment, item);
                break;

            case VENUE_MAP:
                result = createVenueMapRow();
                break;

            case SUBVENUES_MAP:
                result = createSubvenuesMapRow();
                break;

            case PARENT_OBJS:
                result = new EventListRow(cursor, environment, item);
                break;

            case SCHEDULE:
                result = new EventListSection(cursor, environment, item);
                break;

            case SHARE:
                result = new ShareSection(cursor, environment, item);
                break;

            case SPONSORS:
                result = new ItemListSection(cursor, environment, item);
                break;

            case CATEGORIES:
                result = new CategoryListFragment(cursor, environment, item);
                break;

            case TAGS:
                result = new TagsSection(cursor, environment, item);
                break;

            case NOTES:
                result = new RatingRow(cursor, environment, item);
                break;

            case SUBEVENTS:
                result = new SessionListSection(cursor, environment, item);
                break;

            case SUBVENUES:
                result = new DefaultCursorFragment(cursor, environment, item);
                break;

            case SUBINDEX_COMBINED:
                result = new CursorListFragment(cursor, environment, item);
                break;

            case SUBINDEX_BY_GROUP:
                result = new IndexListSection(cursor, environment, item);
                break;

            case ACTION_LAUNCH_EXTERNAL:
                result = new AppInstallFragment(cursor, environment, item);
                break;


            default:
                result = new EmptySection();
                break;
        }
        return result;
    }

    /**
     * Overridden by SessionRowBuilder to supply a name edit header.
     */
    protected HeaderSection createHeaderRow() {
        return new HeaderSection(cursor, environment, item);
    }

    /**
     * Overridable; here SUBVENUES_MAP yields an empty section.
     */
    protected DetailsItem createSubvenuesMapRow() {
        return new EmptySection();
    }

}
