/*
 * Tests whether two polygons overlap, each stored as x,y pairs in vertices with a cached bounding
 * box. overlaps rejects by bounding boxes, then checks every edge of one polygon against every
 * edge of the other through segmentsIntersect, then tests whether one lies inside the other by
 * counting ray crossings. The min and max fields are not computed here, so whoever fills vertices
 * must set them.
 */
package mojo;

public final class Polygon extends Component
{
	public int[] vertices;
	public int vertexCount;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	/**
	 * Test whether the segment (X3,Y3)-(X4,Y4) crosses any edge of this polygon.
	 */
	private boolean hitsEdges(int X3, int Y3, int X4, int Y4)
	{
		int count = vertexCount;
		int[] vs = vertices;
		int idx = 0;
		int X1 = vs[idx++];
		int Y1 = vs[idx++];
		for (int i = 1; i < count; ++i) {
			int X2 = vs[idx++];
			int Y2 = vs[idx++];
			if (segmentsIntersect(X3, Y3, X4, Y4, X1, Y1, X2, Y2)) {
				return true;
			}
			X1 = X2;
			Y1 = Y2;
		}
		// Closes the polygon with the edge from the last vertex back to the first.
		return segmentsIntersect(
			X3, Y3,
			X4, Y4,
			X1, Y1,
			vs[0], vs[1]);
	}

	/**
	 * Test whether segment (X1,Y1)-(X2,Y2) intersects segment (X3,Y3)-(X4,Y4).
	 */
	private static boolean segmentsIntersect(
		int X1, int Y1,
		int X2, int Y2,
		int X3, int Y3,
		int X4, int Y4)
	{
		int x12 = X2 - X1;
		int x34 = X3 - X4;
		int y12 = Y2 - Y1;
		int y34 = Y3 - Y4;
		int xy13 = X1 - X3;
		int yx13 = Y1 - Y3;
		// d is the cross product of the two direction vectors; zero means parallel, which is
		// reported as no hit even when collinear segments overlap.
		int d = y12 * x34 - x12 * y34;
		if (d == 0) {
			return false;
		}
		int s = d >> 31;
		// Absolute value without a branch: s is 0 or -1, so (d ^ s) - s gives |d|.
		int a = (d ^ s) - s;
		int n = y34 * xy13 - x34 * yx13;
		int ns = n >> 31;
		// The parameter along each segment is n/d, which lies in [0,1] only when n has the sign of
		// d and |n| <= |d|.
		if ((ns != s) || (((n ^ ns) - ns) > a)) {
			return false;
		}
		n = yx13 * x12 - xy13 * y12;
		ns = n >> 31;
		if ((ns != s) || (((n ^ ns) - ns) > a)) {
			return false;
		}
		return true;
	}

	/**
	 * Test whether all vertices of the other polygon lie in this bounding box
	 * and its last vertex lies inside this polygon, using a horizontal ray.
	 */
	private boolean containsPolygon(Polygon other)
	{
		int[] vs2 = other.vertices;
		int vc2 = other.vertexCount;
		int idx2 = 0;
		int x2 = 0,y2 = 0;
		for (int i = 0; i < vc2; ++i) {
			x2 = vs2[idx2++];
			y2 = vs2[idx2++];
			if (!((x2 >= minX) && (x2 <= maxX) && (y2 >= minY) && (y2 <= maxY))) {
				return false;
			}
		}
		// Casts a horizontal ray 16000 units to the right from the other polygon's last vertex.
		int X2 = x2 + 16000, Y2 = y2;
		int crossings = 0;
		int count = vertexCount;
		int[] vs = vertices;
		int idx = 0;
		int X1 = vs[idx++];
		int Y1 = vs[idx++];
		for (int i = 1; i < count; ++i) {
			int X3 = vs[idx++];
			int Y3 = vs[idx++];
			if (segmentsIntersect(x2, y2, X2, Y2, X1, Y1, X3, Y3)) {
				++crossings;
			}
			X1 = X3;
			Y1 = Y3;
		}
		if (segmentsIntersect(x2, y2, X2, Y2, X1, Y1, vs[0], vs[1])) {
			++crossings;
		}
		// An odd number of crossings puts that vertex inside.
		return (crossings & 1) != 0;
	}

	/**
	 * Test whether two polygons overlap.
	 */
	public static boolean overlaps(Polygon p1, Polygon p2)
	{
		if (p2.minX > p1.maxX) {
			return false;
		} else if (p2.maxX < p1.minX) {
			return false;
		} else if (p2.minY > p1.maxY) {
			return false;
		} else if (p2.maxY < p1.minY) {
			return false;
		}
		int end = p1.vertexCount;
		int[] verts = p1.vertices;
		int idx = 0;
		int startX = verts[idx++];
		int lastX = startX;
		int startY = verts[idx++];
		int lastY = startY;
		for (int j = 1; j < end; ++j) {
			int x = verts[idx++];
			int y = verts[idx++];
			if (p2.hitsEdges(lastX, lastY, x, y)) {
				return true;
			}
			lastX = x;
			lastY = y;
		}
		return p2.hitsEdges(lastX, lastY, startX, startY)
				|| p1.containsPolygon(p2)
				|| p2.containsPolygon(p1)
				|| p1.containsPolygon(p2)
				|| p2.containsPolygon(p1);
	}
}
