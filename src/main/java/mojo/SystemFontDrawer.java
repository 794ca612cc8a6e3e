package mojo;

/**
 * A text drawer that collects glyph data into a buffer
 * instead of drawing it directly.
 */
public final class SystemFontDrawer extends TextDrawer
{
	private SystemFont sink;
	private Buffer buffer = new Buffer();
	private int width;
	private int height;

	SystemFontDrawer(SystemFont sink)
	{
		this.sink = sink;
	}

	/**
	 * Pass the characters to the font, which reports back through
	 * this drawer. Conversion always starts at index 0.
	 * 
	 * @param chars The characters to convert
	 * @param off Not used
	 * @param count The number of characters to convert from the array
	 * @param flags The layout flags; 0x10 centres each line
	 * @return This drawer
	 */
	@Override
	public final TextDrawer drawChars(char[] chars, int off, int count, int flags)
	{
		// Clears the size and the buffered glyphs before each conversion, so output from an
		// earlier call never carries over.
		width = 0;
		height = 0;
		buffer.release();
		// With no characters the font is not called and the buffer stays empty.
		if (count != 0) {
			sink.render(this, chars, 0, count, flags);
		}
		return this;
	}

	/**
	 * Forward a color value to the buffer.
	 * @param value The color value
	 */
	@Override
	public final void setColor(int value)
	{
		buffer.setColor(value);
	}

	/**
	 * Draw the text once a layout has been set.
	 */
	@Override
	public final void setPosition(int x, int y, int anchor)
	{
		if (width > 0) {
			buffer.draw(x, y, anchor);
		}
	}

	final void layout(Texture texture, int w, int h)
	{
		// Stores the size, and the buffer becomes the text texture's region at the origin.
		width = w;
		height = h;
		buffer.set(0, 0, width, height, texture);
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
