package game;

/**
 * Linked-list node holding one object plus its cell position and level.
 */
final class PoolNode {
    PoolNode next;
    GameObject item;
    int x;
    int y;
    int level;
}
