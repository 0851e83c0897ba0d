package app.listing;

import androidx.annotation.Nullable;

import app.adapter.AppFragment;

import java.util.List;

/**
 * Supplies the tiles for the profile screen; may return null.
 */
public interface ProfileTileProvider {
    @Nullable List<AppFragment> getTiles();
}
