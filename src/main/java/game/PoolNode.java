package game;

/**
 * Linked-list node holding one object plus its position and index.
 */
final class PoolNode {
    PoolNode next;
    GameObject item;
    int x;
    int y;
    int index;
}
