package app.adapter;

/**
 * Told when a map tile package is ready: whether it worked, its local path, and whether it was
 * unpacked now.
 */
public interface TileCallback {
    void onTileResult(boolean success, String path, boolean unpacked);
}
