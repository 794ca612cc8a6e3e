package mojo;

/**
 * A rectangle in whole pixels: its top-left corner and its size.
 */
public final class Rect
{
	public int x, y, width, height;

	public Rect()
	{
	}

	public Rect(int x, int y, int width, int height)
	{
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
