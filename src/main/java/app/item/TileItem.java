/*
 * Tile item that keeps a tile id, reads its weight once from the theme setting at construction
 * (default 1), and computes a background color for event tiles.
 */
package app.item;

import android.graphics.Color;

import app.content.DataObject;
import app.content.Theme;
import app.content.TopFilter;
import app.model.ObjectType;

public class TileItem extends BaseItem {

    private String tileId;
    private int weight;

    public TileItem(DataObject source, String tileId) {
        super(source);

        this.tileId = tileId;
        this.weight = Theme.getInt("matches_tile_weight", 1);
    }



    /**
     * Starts transparent. For events, position holds the top filter ref id, and that filter's
     * color replaces the default unless it is -1.
     */
    public int getColor() {
        int color = Color.parseColor("#00000000");
        if (matchesCategory(ObjectType.EVENT)) {
            int filterRefId = this.getPosition();
            TopFilter filter = new TopFilter(filterRefId);
            int filterColor = filter.getColor();
            if (filterColor != -1) {
                color = filterColor;
            }
        }

        return color;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    public String getTileId() {
        return tileId;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.TILE;
    }
}
