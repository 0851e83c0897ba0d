/*
 * Contract for supplying profile grid tiles; the result may be null.
 */
package app.listing;

import androidx.annotation.Nullable;

import app.adapter.GridItem;

import java.util.List;

public interface ProfileTileProvider {
    @Nullable List<GridItem> getTiles();
}
