package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import game.AnimCursor;

/**
 * A 2D object that displays an animation
 */
public final class Sprite extends DataObject
{
	private static Sprite[] sprites;
	private static TileSet tileSet;
	private static final Transform2D tmpMatrix = new Transform2D();
	private short[] vertices;
	private short[] hitPoints;
	private int[] hitStarts;
	private int maxHitCount;
	private short[] frameData;
	private String[] frameNames;
	private int currentFrame = -1;
	private int color = -1;
	private Buffer currentRegion;
	private VertexBuffer vertexBuffer;
	private int index;

	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public int hitMinX;
	public int hitMinY;
	public int hitMaxX;
	public int hitMaxY;
	public int radius;

	/**
	 * Load all sprites from a resource.
	 * 
	 * @param path The name of the resource.
	 */
	public static void loadSprites(String path)
	{
		// Layout is a count, then that many shorts that are read and discarded, then one record
		// per sprite.
		DataReader reader = AppHost.loadRawResource(path);
 		// Must be set before readFrom, which reads frame rectangles from this tile set.
 		tileSet = TileSet.findByName("sprite");
		int count = reader.readShort();
		sprites = new Sprite[count];
		for (int i = 0; i < count; ++i) {
			reader.readShort();
		}
		for (int i = 0; i < count; ++i) {
			Sprite sprite = new Sprite();
			sprite.index = i;
			sprite.readFrom(reader);
			sprites[i] = sprite;
		}
		reader.release();
	}

	/**
	 * Get a sprite which is loaded into memory.
	 * 
	 * @param index The index of the sprite.
	 * 
	 * @return The data is returned as an instance of the Sprite object.
	 */
	public static Sprite get(int index) { return sprites[index]; }

	/**
	 * Set the value passed to the renderer's setColor when drawing.
	 * @param value The value to pass
	 */
	public final void setColor(int value) { color = value; }

	/**
	 * Draw the sprite at the given position.
	 *
	 * @param x The x offset of the graphic
	 * @param y The y offset of the graphic
	 */
	public final void setPosition(int x, int y)
	{
		// The shared static matrix is reused by every sprite.
		tmpMatrix.setTranslation(x << 16, y << 16);
		draw(tmpMatrix);
	}

	@Override
	public final void readFrom(DataReader reader)
	{
		// Each image has 6 shorts: x, y, tile index, origin x, origin y and hull index, where -1
		// means no hull.
		reader.readString();
		int hitpointCount = reader.readShort();
		short count = reader.readShort();
		vertices = new short[count * 6];
		reader.readShorts(vertices, 0, vertices.length);
		count = reader.readShort();
		if (count > 0) {
			// The sizes of all hulls must together fit in hitpointCount points.
			hitPoints = new short[hitpointCount * 2];
			// hitStarts is in points and ends with a sentinel, so hull h spans hitStarts[h] to
			// hitStarts[h + 1].
			hitStarts = new int[count + 1];
			int offset = 0;
			int maxCount = 0;
			for (int i = 0; i < count; ++i) {
				int size = reader.readShort();
				reader.readShorts(hitPoints, offset, size);
				hitStarts[i] = offset / 2;
				offset += size;
				maxCount = Math.max(maxCount, size);
			}
			// The largest hull in points sets the capacity that transformHull reserves.
			maxHitCount = maxCount / 2;
			hitStarts[count] = offset / 2;
		}
		count = reader.readShort();
		// Each frame entry is a name followed by 3 shorts.
		frameData = new short[count * 3];
		frameNames = new String[count];
		for (int i = 0; i < count; ++i) {
			frameNames[i] = reader.readString();
			reader.readShorts(frameData, i * 3, 3);
		}
		int imageCount = vertices.length / (4 + 2);
		short[] rects = tileSet.getFrameRects();
		int maxW = Integer.MIN_VALUE, maxH = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		for (int i = 0; i < imageCount; ++i) {
			int index = i * 6;
			int cornerX = vertices[index];
			int cornerY = vertices[index + 1];
			int tex = vertices[index + 2];
			int w = rects[tex * 4 + 2];
			int h = rects[tex * 4 + 3];
			minX = Math.min(minX, cornerX);
			minY = Math.min(minY, cornerY);
			maxW = Math.max(maxW, cornerX + w);
			maxH = Math.max(maxH, cornerY + h);
		}
		this.minX = minX << 16;
		this.maxX = maxW << 16;
		this.minY = minY << 16;
		this.maxY = maxH << 16;
		int radiusX = (maxW - minX) / 2;
		int radiusY = (maxH - minY) / 2;
		// Half the diagonal of the image bounds, e.g. a 30 × 40 box gives sqrt(15² + 20²) = 25,
		// stored as 25 << 16.
		this.radius = FixedMath.sqrt((radiusX * radiusX) + (radiusY * radiusY)) << 16;
		if (maxHitCount > 0) {
			short[] points = hitPoints;
			int pointCount = hitPoints.length / 2;
			int idx = 0;
			int highX = Integer.MIN_VALUE, highY = Integer.MIN_VALUE;
			int lowX = Integer.MAX_VALUE, lowY = Integer.MAX_VALUE;
			for (int i = 0; i < pointCount; ++i) {
				int x = points[idx++];
				int y = points[idx++];
				lowX = Math.min(lowX, x);
				lowY = Math.min(lowY, y);
				highX = Math.max(highX, x);
				highY = Math.max(highY, y);
			}
			// Hit bounds stay in raw units, unlike minX to maxY, which are 16:16.
			this.hitMinX = lowX;
			this.hitMaxX = highX;
			this.hitMinY = lowY;
			this.hitMaxY = highY;
		}
	}

	/**
	 * Display the object on the screen using the specified
	 * transform matrix.
	 * @param m The transform matrix of the object
	 */
	public final void draw(Transform2D m)
	{
		// The vertex buffer is built on first draw. Each image gets 4 vertices of 4 ints each:
		// position x, y and then texture coordinates.
		if (vertexBuffer == null) {
			GlRenderer renderer = GlRenderer.instance;
			short[] rects = tileSet.getFrameRects();
			short[] vs = vertices;
			int imageCount = vs.length / (4 + 2);
			int[] out = new int[imageCount << 4];
			// Sized in bytes.
			vertexBuffer = renderer.createVertexBuffer(out.length << 2, GL11.GL_STATIC_DRAW);
			int offset = 0;
			for (int i = 0; i < imageCount; ++i) {
				int base = i * 6;
				int x = vs[base];
				int y = vs[base + 1];
				int tileIndex = vs[base + 2];
				int originX = vs[base + 3];
				int originY = vs[base + 4];
				Buffer texture = tileSet.getTexture(tileIndex);
				int tx = rects[(tileIndex << 2) + 0];
				int ty = rects[(tileIndex << 2) + 1];
				int tw = rects[(tileIndex << 2) + 2];
				int th = rects[(tileIndex << 2) + 3];
				// Positions are relative to the image origin, in 16:16.
				x = (x - originX) << 16;
				y = (y - originY) << 16;
				AnimCursor.setQuad(out, offset, 4, x, y, x + (tw << 16), y + (th << 16));
				AnimCursor.setImageQuad(out, offset + 2, 4, texture, tx, ty, tw, th);
				offset += 4 << 2;
			}
			vertexBuffer.setData(out, 0, 0x00000000, out.length);
			// On first draw with no image selected, the image given by the first frame entry's
			// first value is selected. This needs at least one frame entry.
			if (currentFrame == -1) {
				int start = frameData[0];
				int overflow = start + 0 % (frameData[1] - start + 1);
				if (overflow != currentFrame) {
					selectFrame(overflow);
				}
			}
		}
		GlRenderer renderer = GlRenderer.instance;
		int index = currentFrame;
		renderer.setColor(this.color);
		renderer.setModelMatrix(m);
		renderer.bindTexture(0, currentRegion.texture);
		renderer.setAttribBuffer(vertexBuffer, 0, VertexFormat.POSITION_TEXCOORD);
		// Draws the 4 vertices of the selected image.
		renderer.drawArrays(GL10.GL_TRIANGLE_STRIP, index << 2, 1 << 2);
	}

	public final void markVertices(boolean[] visited)
	{
		int vertexCount = vertices.length / (4 + 2);
		for (int i = 0; i < vertexCount; ++i) {
			int index = i * 6;
			// visited must cover every tile index used by this sprite.
			int tileIndex = this.vertices[index + 2];
			visited[tileIndex] = true;
		}
	}

	/**
	 * index is an image index whose hull must exist, so check hasHull first. Always returns true.
	 */
	public final boolean transformHull(Polygon output, int index, Transform2D m)
	{
		int hullIndex = vertices[(index * 6) + 5];
		int start = hitStarts[hullIndex];
		int end = hitStarts[hullIndex + 1];
		int idx = start << 1;
		int vc = end - start;
		output.vertexCount = vc;
		int anz = maxHitCount << 1;
		// The output array is reused when it is large enough. Sizing it by the largest hull lets
		// any hull fit.
		if ((output.vertices == null) || (output.vertices.length < anz)) {
			output.vertices = new int[anz];
		}
		int[] vertices = output.vertices;
		int out = 0;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		for (int i = 0; i < vc; ++i) {
			int x = hitPoints[idx++] << 16;
			int y = hitPoints[idx++] << 16;
			int tx = FixedMath.multiply(m.m00, x) + FixedMath.multiply(m.m01, y) + m.tx;
			int ty = FixedMath.multiply(m.m10, x) + FixedMath.multiply(m.m11, y) + m.ty;
			// Keeps 4 fractional bits, e.g. 1.0 (65536) becomes 16. This keeps the products in
			// Polygon.segmentsIntersect small.
			tx >>= 12;
			ty >>= 12;
			vertices[out++] = tx;
			vertices[out++] = ty;
			minX = Math.min(minX, tx);
			minY = Math.min(minY, ty);
			maxX = Math.max(maxX, tx);
			maxY = Math.max(maxY, ty);
		}
		output.minX = minX;
		output.minY = minY;
		output.maxX = maxX;
		output.maxY = maxY;
		return true;
	}

	/**
	 * Get the index of the object.
	 */
	public final int getIndex() { return index; }

	/**
	 * Select the image whose texture is bound when drawing.
	 * @param index The image index
	 */
	public final void selectFrame(int index)
	{
		currentFrame = index;
		int tileIndex = vertices[(index * 6) + 2];
		currentRegion = tileSet.getTexture(tileIndex);
	}

	/**
	 * Get the number of frame entries in the object.
	 */
	public final int getFrameCount() { return frameData.length / 3; }

	/**
	 * Get the first value of a frame entry.
	 * @param index The index of the entry
	 */
	public final int getFrameX(int index) { return frameData[(index * 3) + 0]; }

	/**
	 * Get the second value of a frame entry.
	 * @param index The index of the entry
	 */
	public final int getFrameY(int index) { return frameData[(index * 3) + 1]; }

	/**
	 * Determine if the object contains a hit box.
	 */
	public final boolean hasHitbox() { return maxHitCount > 0; }

	/**
	 * Get the third value of a frame entry.
	 * @param index The index of the entry
	 */
	public final int getFrameDuration(int index) { return frameData[(index * 3) + 2]; }

	/**
	 * Determine if an image has a hit hull.
	 * @param index The image index
	 */
	public final boolean hasHull(int index) { return vertices[(index * 6) + 5] != -1; }
}
