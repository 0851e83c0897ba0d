/*
 * Adds Google Maps tile overlays and returns a Cancellable that removes each one.
 * createFileOverlay serves PNG tiles from a folder laid out by zoom, x and y. createBlankOverlay
 * serves one white tile everywhere; the tile is encoded once and kept in a static field. Both go
 * through add, which turns a null map into a no-op.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.map.model.Cancellable;

/**
 * Map overlays of the venue maps: the downloaded tile packages (unpacked under the overlays
 * folder as {zoom}/{x}/{y}.png) drawn over the map, and a blank layer that hides the base map
 * ("ocean" maps). Each layer is removed again with cancel().
 */
public final class MapOverlaysUtils {
    private static final int TILE_SIZE = 256;
    /**
     * Holds the encoded white PNG after first use. Only the synchronized blankTile reads or writes
     * it.
     */
    private static byte[] blankTile;

    private MapOverlaysUtils() {
    }

    public static String getOverlaysFolder(Context context) {
        return new File(context.getFilesDir(), "overlays").getPath() + File.separator;
    }

    public static Cancellable createFileOverlay(GoogleMap map, String path) {
        return add(map, (x, y, zoom) -> {
            // Tile x=3, y=5 at zoom 4 reads path/4/3/5.png. File joins the parts, so the folder
            // works with or without a trailing separator.
            File file = new File(path, zoom + File.separator + x + File.separator + y + ".png");
            try {
                // A missing or unreadable tile gives NO_TILE, which leaves the map beneath visible
                // for that square.
                return file.isFile() ? new Tile(TILE_SIZE, TILE_SIZE, Files.readAllBytes(file.toPath())) : TileProvider.NO_TILE;
            } catch (IOException e) {
                return TileProvider.NO_TILE;
            }
        });
    }

    public static Cancellable createBlankOverlay(GoogleMap map) {
        return add(map, (x, y, zoom) -> new Tile(TILE_SIZE, TILE_SIZE, blankTile()));
    }

    private static Cancellable add(GoogleMap map, TileProvider provider) {
        if (map == null) {
            // Without a map there is nothing to remove, so the returned cancel does nothing.
            return () -> { };
        }
        TileOverlay overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        return overlay::remove;
    }

    /**
     * Synchronized because the Maps SDK asks tile providers for tiles on background threads,
     * several at a time.
     */
    private static synchronized byte[] blankTile() {
        if (blankTile == null) {
            Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            blankTile = out.toByteArray();
        }
        return blankTile;
    }
}
