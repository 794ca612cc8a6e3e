/*
 * Finds touching pairs of game objects once per sweep and tells each side about the other. Insert
 * files an object into a dense per-level array chosen by its size, and remove takes it out again.
 * Sweep walks levels from coarse to fine, registering each object in the hashed cells at its own
 * level and pairing it with objects already filed there or in coarser cells above it. Then a box
 * test and a polygon test run, and the category and mask halves of flags decide which side
 * receives message 5. Cells are emptied lazily through a sweep stamp, and their nodes go to one
 * static free list that every grid shares.
 */
package game;

import mojo.AppHost;
import mojo.Polygon;
import mojo.util.BitUtil;
import mojo.util.MathUtil;

/**
 * Broad phase: objects sort by size into levels 5 to 8 (cells of 2^level), register in the hashed
 * cells their box covers, and meet objects already in those or coarser cells. minX/minY and
 * maxX/maxY act as the box's low and high corners.
 */
final class CollisionGrid {

    /**
     * 256 hashed cells; different (x, y, level) triples can land in one Span, so each node carries
     * its own coordinates and level to tell them apart.
     */
    private final Span[] buckets;

    /**
     * Free list of PoolNodes, kept as a singly linked chain with a tail pointer; being static, it
     * is shared by every CollisionGrid.
     */
    private static Span nodePool = new Span();

    /**
     * Incremented by each sweep; a cell whose stamp differs still holds nodes from an earlier
     * sweep.
     */
    private int stamp;

    /**
     * Flat pair buffer: entries 2k and 2k+1 form the k-th candidate pair; it doubles when full and
     * is reused across sweeps.
     */
    private GameObject[] pairs;

    private int pairCount;

    /**
     * Only indices 5 to 8 are filled, since insert clamps levels to that range.
     */
    private int[] levelCounts;

    /**
     * Per-level dense arrays; an object's gridIndex is its slot in the array for its gridLevel.
     */
    private GameObject[][] levelBuckets;

    private int minLevel;

    private int maxLevel;

    CollisionGrid() {
        this.buckets = new Span[256];
        this.pairs = new GameObject[32];
        this.levelCounts = new int[9];
        this.levelBuckets = new GameObject[9][];
        for (int i = 0; i < levelBuckets.length; i++) {
            levelBuckets[i] = new GameObject[16];
        }
    }

    /**
     * Returns the cell for a grid coordinate, emptying it first if it was last used in an earlier
     * sweep.
     */
    private Span bucketFor(Span[] buckets, int x, int y, int level) {
        // The shift binds before the XORs; for x 3, y 5, level 6: 3^5 is 6, 6 ^ (6<<24) is
        // 100663302, masked positive, mod 256 gives index 6.
        int index = ((x ^ y ^ level << 24) & Integer.MAX_VALUE) % buckets.length;
        Span bucket = buckets[index];
        if (bucket == null) {
            bucket = buckets[index] = new Span();
        }
        // On the first touch in a sweep, the whole old chain is spliced onto the free list in one
        // step through its start and end pointers, so no node is lost and none is walked.
        if (bucket.stamp != stamp) {
            Span pool = nodePool;
            if (bucket.start != null) {
                if (pool.start == null) {
                    pool.start = bucket.start;
                    pool.end = bucket.end;
                } else {
                    pool.end.next = bucket.start;
                    pool.end = bucket.end;
                }
            }
            bucket.stamp = stamp;
            bucket.start = null;
            bucket.end = null;
        }
        return bucket;
    }

    /**
     * Scans one cell's chain for nodes with exactly this coordinate and level, and records each
     * mask-compatible partner once.
     */
    private void addPairs(GameObject entry, Span cell, int x, int y, int level) {
        for (PoolNode node = cell.start; node != null; node = node.next) {
            // pairMark equal to entry.listed means this pair is already recorded from another cell.
            if (node.x == x && node.y == y && node.level == level
                    && entry.listed != node.item.pairMark) {
                // upper half of flags is the collision mask, lower half the category
                int flags = entry.flags;
                // Swapping the halves of entry.flags lines its mask up with the other's category
                // and its category with the other's mask. Entry 0x00020001 becomes 0x00010002, and
                // ANDed with 0x00000002 it gives 2, so the pair is kept if either side wants the
                // other.
                int overlap = (flags << 16 | flags >>> 16) & node.item.flags;
                if (overlap != 0) {
                    node.item.pairMark = entry.listed;
                    // Grows by doubling and copying the recorded pairs before a write would pass
                    // the end.
                    if (pairCount == pairs.length) {
                        GameObject[] buffer = new GameObject[pairCount * 2];
                        AppHost.copyObjects(pairs, 0, buffer, 0, pairCount);
                        pairs = buffer;
                    }
                    pairs[pairCount] = entry;
                    pairs[pairCount + 1] = node.item;
                    pairCount += 2;
                }
            }
        }
    }

    /**
     * Rebuilds all cell contents and the pair list from scratch, then runs the narrow phase; boxes
     * and flags are read at this moment.
     */
    public final void sweep() {
        // The new stamp marks every cell stale at once, so the lazy emptying in bucketFor replaces
        // a full clear.
        stamp++;
        pairCount = 0;
        for (int level = 8; level >= 5; level--) {
            int count = levelCounts[level];
            GameObject[] bucket = levelBuckets[level];
            for (int i = 0; i < count; i++) {
                GameObject object = bucket[i];
                // Cleared before this object is filed anywhere, so only entries processed later in
                // this sweep can mark it.
                object.pairMark = -1;
                int objectLevel = object.gridLevel;
                // The box corners shifted by the level give the cell range; at level 6, minX 100
                // and maxX 200 cover cells 1 to 3.
                int gridX = object.minX >> objectLevel;
                int gridY = object.minY >> objectLevel;
                int endGridX = object.maxX >> objectLevel;
                int endGridY = object.maxY >> objectLevel;
                // Existing occupants are paired before this object appends itself, so it never
                // pairs with itself.
                for (int y = gridY; y <= endGridY; y++) {
                    for (int x = gridX; x <= endGridX; x++) {
                        Span cell = bucketFor(buckets, x, y, objectLevel);
                        addPairs(object, cell, x, y, objectLevel);
                        PoolNode newNode;
                        // The free list's head is reused when one exists; otherwise a new node is
                        // allocated.
                        if (nodePool.start == null) {
                            newNode = new PoolNode();
                        } else {
                            Span free = nodePool;
                            newNode = free.start;
                            // When the last free node is taken, both ends are cleared so the list
                            // reads as empty.
                            if (free.start == free.end) {
                                free.end = null;
                                free.start = null;
                            } else {
                                free.start = newNode.next;
                            }
                            // The node becomes the tail of the cell chain, so its old link must
                            // not drag the rest of the free list along.
                            newNode.next = null;
                        }
                        newNode.x = x;
                        newNode.y = y;
                        newNode.level = objectLevel;
                        newNode.item = object;
                        // Nodes are appended, so a cell keeps objects in the order they were
                        // filed.
                        if (cell.start == null) {
                            cell.start = newNode;
                            cell.end = newNode;
                        } else {
                            cell.end.next = newNode;
                            cell.end = newNode;
                        }
                    }
                }
                // check against coarser levels without registering there
                for (int j = objectLevel + 1; j <= 8; j++) {
                    // Halving each bound maps the range onto parent cells one level up; cells 1 to
                    // 3 at level 6 become 0 to 1 at level 7.
                    gridX >>= 1;
                    gridY >>= 1;
                    endGridX >>= 1;
                    endGridY >>= 1;
                    for (int y2 = gridY; y2 <= endGridY; y2++) {
                        for (int x2 = gridX; x2 <= endGridX; x2++) {
                            Span cell2 = bucketFor(buckets, x2, y2, j);
                            addPairs(object, cell2, x2, y2, j);
                        }
                    }
                }
            }
        }
        // Narrow phase over the recorded pairs in the order they were found.
        int pairTotal = pairCount / 2;
        int cursor = 0;
        for (int k = 0; k < pairTotal; k++) {
            GameObject g1 = pairs[cursor];
            GameObject g2 = pairs[cursor + 1];
            cursor += 2;
            // Checked here rather than when pairing, so a listed value that an earlier handler set
            // to 0 during this loop is respected.
            if (g1.listed == 0 || g2.listed == 0) {
                continue;
            }
            boolean gridOverlap;
            // A cheap rejection on the boxes comes before the polygon test; boxes whose edges are
            // equal still count as overlapping.
            if (g2.minX > g1.maxX) {
                gridOverlap = false;
            } else if (g2.maxX < g1.minX) {
                gridOverlap = false;
            } else if (g2.minY > g1.maxY) {
                gridOverlap = false;
            } else if (g2.maxY < g1.minY) {
                gridOverlap = false;
            } else {
                Polygon p1 = g1.getShape();
                Polygon p2 = g2.getShape();
                // If either side has no shape, there is no contact.
                gridOverlap = p1 != null && p2 != null && Polygon.overlaps(p1, p2);
            }
            if (gridOverlap) {
                int category1 = g1.flags & 0xffff;
                int category2 = g2.flags & 0xffff;
                int mask1 = g1.flags >>> 16;
                int mask2 = g2.flags >>> 16;
                // Each direction is tested on its own, so one side can be notified without the
                // other.
                if ((category2 & mask1) != 0) {
                    g1.handleMessage(5, g2);
                }
                if ((category1 & mask2) != 0) {
                    g2.handleMessage(5, g1);
                }
            }
        }
    }

    /**
     * Files the object under the level for its larger box side; the level is fixed until it is
     * removed and inserted again.
     */
    public final void insert(GameObject object) {
        // Size 40 rounds to 64, level 6; size 3 gives level 5; size 1000 gives level 8. Zero size
        // is not registered, and gridIndex -1 makes remove skip it.
        int objectSize = Math.max(object.maxX - object.minX,
                object.maxY - object.minY);
        int useLevel;
        if (objectSize == 0) {
            useLevel = -1;
        } else {
            useLevel = BitUtil.nextPowerOfTwo(objectSize);
            useLevel = BitUtil.log2(useLevel);
            useLevel = MathUtil.clamp(useLevel, 5, 8);
        }
        if (useLevel == -1) {
            object.gridIndex = -1;
            return;
        }
        // sweep and remove both read gridLevel, so it must match the array the object sits in.
        object.gridLevel = useLevel;
        minLevel = Math.min(minLevel, useLevel);
        maxLevel = Math.max(maxLevel, useLevel);
        int count = levelCounts[useLevel];
        GameObject[] bucket = levelBuckets[useLevel];
        // A full level array doubles, and the new array replaces the old one in levelBuckets.
        if (count == bucket.length) {
            GameObject[] buffer = new GameObject[count * 2];
            AppHost.copyObjects(bucket, 0, buffer, 0, count);
            bucket = buffer;
            levelBuckets[useLevel] = buffer;
        }
        object.gridIndex = count;
        bucket[count] = object;
        levelCounts[useLevel]++;
    }

    /**
     * Removes in constant time by moving the last object of the level into the freed slot; objects
     * that insert skipped are ignored.
     */
    public final void remove(GameObject object) {
        if (object.gridIndex == -1) {
            return;
        }
        int level = object.gridLevel;
        int count = levelCounts[level];
        GameObject[] bucket = levelBuckets[level];
        int removeIndex = object.gridIndex;
        // If the object is itself the last one, it is written back to its own slot and then
        // nulled, which still leaves the array dense.
        GameObject last = bucket[count - 1];
        last.gridIndex = removeIndex;
        bucket[removeIndex] = last;
        bucket[count - 1] = null;
        object.gridIndex = 0;
        levelCounts[level]--;
    }
}
