/*
 * Steps a sprite through the frame range of one animation entry, and offers static helpers that
 * write four-vertex quad data into int streams. setRange must run before hasMore or advance: it
 * reads the entry's first frame, last frame and duration, works out a last step index, and sets
 * the step index to -1. Each advance raises the index, maps it into the range by modulo and
 * selects that frame on the sprite. The quad helpers write x,y pairs in the order top-left,
 * top-right, bottom-left, bottom-right, with each vertex componentCount ints after the one before.
 */
package game;

import mojo.Buffer;
import mojo.FixedMath;
import mojo.Texture;
import mojo.Sprite;
import mojo.Transform2D;

/**
 * Steps through a frame range of a sprite animation; also fills quad vertex data.
 */
public class AnimCursor
{
	Sprite animation;

	private int index, frame;
	private int firstFrame, frameLimit, frameCount;

	public AnimCursor()
	{
	}

	public AnimCursor(Sprite source)
	{
		this.animation = source;
	}

	/**
	 * Prepares one animation entry of the sprite for playback; it resets the cursor, so it can be
	 * called again to restart or switch entries.
	 */
	public final void setRange(int index)
	{
		int firstFrame = this.animation.getFrameX(index);
		int lastFrame = this.animation.getFrameY(index);
		/* determine the duration */
		int dur = this.animation.getFrameDuration(index);
		int frameCount = lastFrame - firstFrame + 1;
		/* a non-positive duration never ends */
		int limit = (dur > 0) ? (dur * frameCount - 1) : Integer.MAX_VALUE;
		// With frames 4 to 6 and duration 2, frameCount is 3 and the limit is 5, so six advances
		// (index 0 to 5) run before hasMore turns false.
		this.firstFrame = firstFrame;
		this.frameLimit = limit;
		this.frameCount = frameCount;
		// Starting at -1 makes the first advance land on index 0, the first frame.
		this.index = -1;
		this.frame = this.firstFrame;
	}

	public final boolean hasMore()
	{
		return this.index < this.frameLimit;
	}

	public final void advance()
	{
		++this.index;
		// The cap keeps calls made past the limit on the limit's frame; in the example above 4 + 5
		// % 3 gives frame 6.
		int max = Math.min(this.index, this.frameLimit);
		this.frame = this.firstFrame + max % this.frameCount;
		this.animation.selectFrame(this.frame);
	}

	/**
	 * Only the first two ints of each vertex are written; other components in the stride are left
	 * as they are.
	 */
	public static void setQuad(int[] dst, int offset, int componentCount,
		int left, int top, int right, int bottom)
	{
		int streamOffset = offset;
		dst[streamOffset] = left;
		dst[streamOffset + 1] = top;
		streamOffset += componentCount;
		dst[streamOffset] = right;
		dst[streamOffset + 1] = top;
		streamOffset += componentCount;
		dst[streamOffset] = left;
		dst[streamOffset + 1] = bottom;
		streamOffset += componentCount;
		dst[streamOffset] = right;
		dst[streamOffset + 1] = bottom;
	}

	public static void setPoint(int[] dst, int offset, int x, int y, int x2,
		int y2, Transform2D matrix3)
	{
		// Applies the 2x2 fixed-point matrix and its translation to (x, y), then adds (x2, y2)
		// after the transform, and writes a single pair at offset.
		int x3 = FixedMath.multiply(matrix3.m00, x)
			+ FixedMath.multiply(matrix3.m01, y) + matrix3.tx;
		int y3 = FixedMath.multiply(matrix3.m10, x)
			+ FixedMath.multiply(matrix3.m11, y) + matrix3.ty;
		dst[offset] = x3 + x2;
		dst[offset + 1] = y3 + y2;
	}

	public static void setImageQuad(int[] dst, int offset, int componentCount,
		Buffer image, int x, int y, int w, int h)
	{
		// The buffer's own position inside its texture is added, so x and y are relative to the
		// buffer.
		setRectQuad(dst, offset, componentCount, image.getTexture(), image.getX() + x, image
			.getY()
			+ y, w, h);
	}

	public static void setRectQuad(int[] dst, int offset, int componentCount,
		Texture image, int x, int y, int w, int h)
	{
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Both operands are shifted 16 bits before dividing, so each value is a fraction of the
		// texture size; x = 32 on a 128-wide texture gives a quarter.
		int p1 = FixedMath.divide(x << 16, imageWidth << 16);
		int p2 = FixedMath.divide(y << 16, imageHeight << 16);
		int p3 = FixedMath.divide((x + w) << 16, imageWidth << 16);
		int p4 = FixedMath.divide((y + h) << 16, imageHeight << 16);
		int streamOffset = offset;
		dst[streamOffset] = p1;
		dst[streamOffset + 1] = p2;
		streamOffset += componentCount;
		dst[streamOffset] = p3;
		dst[streamOffset + 1] = p2;
		streamOffset += componentCount;
		dst[streamOffset] = p1;
		dst[streamOffset + 1] = p4;
		streamOffset += componentCount;
		dst[streamOffset] = p3;
		dst[streamOffset + 1] = p4;
	}

	public static void setQuadFixed(int[] dst, int offset, int componentCount,
		int left, int top, int right, int bottom)
	{
		// Converts whole-pixel edges to 16.16 values before writing them.
		setQuad(dst, offset, componentCount, left << 16, top << 16, right << 16, bottom << 16);
	}

}
