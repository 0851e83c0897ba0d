/*
 * Holds one static root with 64-entry tables and builds children from its arrays. create derives a
 * seed from the clock, and createSeeded passes it to ROOT.makeChild. The child receives the root's
 * names and buckets arrays by reference, together with its counts. The root is marked shared and
 * every child is not.
 */
package util.symbols;

import com.fasterxml.jackson.core.JsonFactory;

@SuppressWarnings("UnusedDeclaration")
public final class SymbolRoot {
    /**
     * Built once when the class loads, so each child starts from the same arrays.
     */
    static final SymbolRoot ROOT = new SymbolRoot();

    private SymbolRoot parent;
    private String[] names;
    private SymbolMarker[] buckets;
    private int primaryCount;
    private int threshold;
    private int mask;
    private int count;
    private boolean hasTable;
    private final int seedFlags;
    private boolean shared;
    /**
     * Holds the seed for children and 0 for the root.
     */
    private final int sizeFlag;

    private SymbolRoot() {
        hasTable = true;
        seedFlags = -1;
        shared = true;
        sizeFlag = 0;
        count = 0;
        initTables(64);
    }

    public static SymbolRoot create() {
        long now = System.currentTimeMillis();
        int seed = ((int) now + (int) (now >>> 32)) | 1;
        return createSeeded(seed);
    }

    /**
     * Creates a new instance sharing the tables of the static root instance.
     *
     * @param seed Seed value to use for the new instance
     */
    protected static SymbolRoot createSeeded(int seed) {
        return ROOT.makeChild(seed);
    }

    /**
     * With 64 entries: 64 names, 32 buckets, mask 63 and threshold 48.
     */
    private void initTables(int initialEntries) {
        names = new String[initialEntries];
        buckets = new SymbolMarker[initialEntries >> 1];
        mask = initialEntries - 1;
        primaryCount = 0;
        count = 0;
        threshold = thresholdFor(initialEntries);
    }

    private SymbolRoot makeChild(int flags) {
        // The seed becomes sizeFlag, while seedFlags is fixed to -1 and parent stays null.
        return new SymbolRoot(null, -1, names, buckets, primaryCount, flags, count);
    }

    private static int thresholdFor(int size) {
        // Three quarters of the size: 64 gives 48.
        return size - (size >> 2);
    }

    private SymbolRoot(SymbolRoot parent, int seedFlags, String[] symbols, SymbolMarker[] buckets,
                       int primaryCount, int f, int spillCount) {
        this.parent = parent;
        this.seedFlags = seedFlags;
        // The feature check runs against seedFlags; a child's -1 has every bit set.
        hasTable = JsonFactory.Feature.CANONICALIZE_FIELD_NAMES.enabledIn(seedFlags);

        names = symbols;
        this.buckets = buckets;
        this.primaryCount = primaryCount;
        sizeFlag = f;
        // Threshold and mask come from the shared names array's length, so a child of the root
        // gets 48 and 63.
        int size = names.length;
        threshold = thresholdFor(size);
        mask = size - 1;
        count = spillCount;

        shared = false;
    }

    static final class SymbolMarker { }
}
