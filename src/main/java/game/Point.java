/*
 * A mutable pair of integer x and y coordinates with no behaviour.
 */
package game;

public final class Point {
    public int x;
    public int y;
}
