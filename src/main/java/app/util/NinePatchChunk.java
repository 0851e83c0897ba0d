/*
 * Parses a serialized nine-patch chunk into its stretch divisions, colors and content padding.
 * parse reads the fields in one fixed order, in native byte order, checks the division counts and
 * fills a new instance whose padding Rect the constructor already created.
 */
package app.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[]   xDivs;
    public int[]   yDivs;
    public int[]   colors;

    public Rect    padding;

    public NinePatchChunk() {
        this.padding = new Rect();
    }

    public static NinePatchChunk parse(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        byte wasSerialized = buffer.get();   // a zero first byte means there is no chunk
        if (wasSerialized == 0) {
            return null;
        }

        NinePatchChunk ninePatchChunk = new NinePatchChunk();

        // The three counts are single bytes read in the order x, y, colors, and they size the
        // arrays before any values are read.
        ninePatchChunk.xDivs = new int[buffer.get()];
        ninePatchChunk.yDivs = new int[buffer.get()];
        ninePatchChunk.colors = new int[buffer.get()];

        // Each division count must be even and non-zero, so 3 throws "invalid nine-patch: 3" while
        // 4 passes. The color count is not checked.
        checkDivisionCount(ninePatchChunk.xDivs.length);
        checkDivisionCount(ninePatchChunk.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        ninePatchChunk.padding.left = buffer.getInt();
        ninePatchChunk.padding.right = buffer.getInt();
        ninePatchChunk.padding.top = buffer.getInt();
        ninePatchChunk.padding.bottom = buffer.getInt();

        buffer.getInt(); // skip 4 bytes

        // The arrays are filled in the same order as their counts, and a chunk shorter than the
        // counts claim ends in a BufferUnderflowException.
        readInts(ninePatchChunk.xDivs, buffer);
        readInts(ninePatchChunk.yDivs, buffer);
        readInts(ninePatchChunk.colors, buffer);

        return ninePatchChunk;
    }

    private static void readInts(int[] array, ByteBuffer buffer) {
        int count = array.length;
        for (int i = 0; i < count; i++) {
            array[i] = buffer.getInt();
        }
    }

    private static void checkDivisionCount(int count) {
        if (count == 0 || (count & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + count);
        }
    }
}
