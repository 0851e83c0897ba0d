/*
 * Keeps a power-of-two-sized table of int hash slots and reports how many slots in each region are
 * occupied. The constructor only builds the initial TableBucket. The counting methods read the
 * instance fields hashArea, secondaryStart, tertiaryStart, hashEnd and primaryCount, treating the
 * array as four-int slots and counting a slot when its fourth int is nonzero. toString gathers
 * these counts into one line.
 */
package util.symbols;

import java.util.concurrent.atomic.AtomicReference;

public final class IntSymbolTable {

    private final IntSymbolTable parent = null;
    private final int hashSeed;
    private int secondaryStart;
    private int tertiaryStart;
    private int hashEnd;
    private final boolean shared;
    private boolean dirty;
    private int size;
    private int[] hashArea;
    private int primaryCount;
    private final AtomicReference<TableBucket> tableRef;

    /**
     * Sizes below 16, zero and negatives included, become 16. Other non-powers of two round up by
     * doubling from 16: 100 gives 128 and 17 gives 32, while 64 stays 64. The canonicalize flag is
     * stored as dirty.
     */
    private IntSymbolTable(int initialSize, boolean canonicalize, int seed, boolean shared) {
        hashSeed = seed;
        dirty = canonicalize;
        this.shared = shared;
        int size = initialSize;
        if (size < 16) {
            size = 16;
        } else if (((size - 1) & size) != 0) {
            // round up to the next power of two
            int curr = 16;
            while (curr < size) {
                curr += curr;
            }
            size = curr;
        }
        tableRef = new AtomicReference<>(TableBucket.forSize(size));
    }

    public static IntSymbolTable create() {
        long now = System.currentTimeMillis();
        // Folds the low and high 32 bits of the current time together; the final or with 1 makes
        // the seed odd.
        int seed = ((int) now + (int) (now >>> 32)) | 1;
        return createRoot(seed);
    }

    /**
     * Checks every fourth int from offset 3 up to secondaryStart, one check per four-int slot.
     */
    public int primaryBucketCount() {
        int offset = 3;
        int end = secondaryStart;
        int count = 0;
        while (offset < end) {
            if (hashArea[offset] != 0) {
                count++;
            }
            offset += 4;
        }
        return count;
    }

    public int secondaryBucketCount() {
        int offset = secondaryStart + 3;
        int end = tertiaryStart;
        int count = 0;
        while (offset < end) {
            if (hashArea[offset] != 0) {
                count++;
            }
            offset += 4;
        }
        return count;
    }

    public int tertiaryBucketCount() {
        int offset = tertiaryStart + 3;
        // Scans primaryCount ints from tertiaryStart, which covers primaryCount / 4 slots.
        int end = offset + (primaryCount);
        int count = 0;
        while (offset < end) {
            if (hashArea[offset] != 0) {
                count++;
            }
            offset += 4;
        }
        return count;
    }

    /**
     * Counts four-int slots from spilloverEnd to hashEnd: with primaryCount 64 and hashEnd 512,
     * spilloverEnd is 448 and the result is 16.
     */
    public int spilloverCount() {
        return (hashEnd - spilloverEnd()) >> 2;
    }

    public int spilloverBucketCount() {
        int offset = 3;
        // Scans the whole area of primaryCount * 8 ints from offset 3, so toString reports it as
        // the total.
        int end = primaryCount << 3;
        int count = 0;
        while (offset < end) {
            if (hashArea[offset] != 0) {
                count++;
            }
            offset += 4;
        }
        return count;
    }

    @Override
    public String toString() {
        int pri = primaryBucketCount();
        int sec = secondaryBucketCount();
        int ter = tertiaryBucketCount();
        int spill = spilloverCount();
        int totalSpill = spilloverBucketCount();
        return String.format(
                "[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]",
                IntSymbolTable.class.getName(),
                size, primaryCount, pri, sec, ter, spill, (pri + sec + ter + spill), totalSpill
        );
    }

    /**
     * Looks at a quarter of the size: 64 gives 16 and shift 4, 1024 gives 256 and shift 5, 4096
     * gives 1024 and shift 6, and anything larger gives 7.
     */
    static int sizeToShift(int size) {
        int shift = size >> 2;
        if (shift < 64) {
            return 4;
        } else if (shift <= 256) {
            return 5;
        } else if (shift <= 1024) {
            return 6;
        }
        return 7;
    }

    /**
     * Equal to seven times primaryCount, the same spill start TableBucket.forSize computes: size
     * 64 gives 448.
     */
    private final int spilloverEnd() {
        return ((primaryCount) << 3) - primaryCount;
    }

    /**
     * Holds one table's sizing and arrays in final fields, installed in tableRef as a whole.
     */
    private static final class TableBucket {
        public final int size;
        public final int count;
        public final int shift;
        public final int[] hashArea;
        public final String[] names;
        public final int spillStart;
        public final int hashEnd;

        public TableBucket(
                int size,
                int count,
                int shift,
                int[] hashArea,
                String[] names,
                int spillStart,
                int hashEnd) {
            this.size = size;
            this.count = count;
            this.shift = shift;
            this.hashArea = hashArea;
            this.names = names;
            this.spillStart = spillStart;
            this.hashEnd = hashEnd;
        }

        /**
         * For size 64: 512 hash ints, 128 names, shift 4, spill start 448 and hash end 512, with
         * count 0.
         */
        public static TableBucket forSize(int size) {
            int hashAreaSize = size << 3;
            int shift = sizeToShift(size);
            return new TableBucket(
                    size, 0, shift, new int[hashAreaSize], new String[size << 1],
                    hashAreaSize - size, hashAreaSize
            );
        }
    }

    /**
     * The root starts at 64 entries, with canonicalizing and sharing both on.
     */
    protected static IntSymbolTable createRoot(int seed) {
        return new IntSymbolTable(64, true, seed, true);
    }
}
