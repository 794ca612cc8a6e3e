package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Draws text in a BitmapFont: one textured quad per glyph, laid out by the font.
 */
final class BitmapFontDrawer extends TextDrawer
{
	private final BitmapFont font;
	/**
	 * Copied from the font by BitmapFont.draw.
	 */
	boolean wrapFlag;
	private Buffer page;
	private int width;
	private int height;
	private int quadCount;
	private int color = -1;
	/**
	 * Holds the glyph quads, because the font's vertex array is shared by every drawer.
	 */
	private VertexBuffer vertexBuffer;
	private int capacity;

	BitmapFontDrawer(BitmapFont font)
	{
		this.font = font;
	}

	/**
	 * Takes quadCount quads of 16 ints (x, y, u, v per corner, 16.16) inside width x height.
	 */
	final void setGeometry(Buffer page, int width, int height, int[] vertices, int quadCount)
	{
		this.page = page;
		this.width = width;
		this.height = height;
		this.quadCount = quadCount;
		int n = quadCount << 4;
		if (vertexBuffer == null || capacity < n)
		{
			capacity = vertices.length;
			vertexBuffer = GlRenderer.instance.createVertexBuffer(capacity << 2, GL11.GL_DYNAMIC_DRAW);
		}
		vertexBuffer.setData(vertices, 0, 0, n);
	}

	@Override
	public final TextDrawer drawChars(char[] chars, int offset, int count, int flags)
	{
		font.draw(this, chars, offset, count, flags);
		return this;
	}

	@Override
	public final void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * Draws the text with the point given by anchor at (x, y).
	 */
	@Override
	public final void setPosition(int x, int y, int anchor)
	{
		if ((anchor & 0x10) != 0)
			x -= width >> 1;
		else if ((anchor & 2) != 0)
			x -= width;
		if ((anchor & 0x20) != 0)
			y -= height >> 1;
		else if ((anchor & 8) != 0)
			y -= height;
		GlRenderer renderer = GlRenderer.instance;
		renderer.setColor(color);
		renderer.bindTexture(0, page.texture);
		renderer.translate(x << 16, y << 16, 0);
		renderer.setAttribBuffer(vertexBuffer, 0, VertexFormat.POSITION_TEXCOORD);
		for (int q = 0; q < quadCount; q++)
			renderer.drawArrays(GL10.GL_TRIANGLE_STRIP, q << 2, 4);
	}

	@Override
	public final int getWidth()
	{
		return width;
	}

	@Override
	public final int getHeight()
	{
		return height;
	}
}
