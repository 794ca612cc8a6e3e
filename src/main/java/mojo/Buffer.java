package mojo;

/**
 * An image: a rectangle inside a GL texture, drawn modulated by a colour.
 */
public final class Buffer
{
	/**
	 * Position and size inside texture, in pixels.
	 */
	int x, y, width, height;
	Texture texture;
	private int color = -1;

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final Texture getTexture()
	{
		return texture;
	}

	/**
	 * Kept and applied each time the image is drawn.
	 */
	public final void setColor(int argb)
	{
		color = argb;
	}

	/*default*/ final void set(int x, int y, int width, int height, Texture texture)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.texture = texture;
	}

	/**
	 * Deletes the texture at once, also for the images that share it.
	 */
	public final void release()
	{
		if (texture != null)
		{
			texture.handle.update();
			texture = null;
		}
	}

	public final boolean isReleased()
	{
		return texture == null;
	}

	/**
	 * Draws the image with the point given by anchor at (x, y).
	 */
	public final void draw(int x, int y, int anchor)
	{
		draw(x, y, anchor, null);
	}

	/**
	 * Draws the image with its anchor point at (x, y), turned and scaled by m about that point.
	 */
	public final void draw(int x, int y, int anchor, Transform2D m)
	{
		GlRenderer.instance.setColor(color);
		AppHost.getGlWrapper().drawImage(this, anchor, 0, width, height, 0, x, y, m);
	}

	/**
	 * Draws the image from (0, 0) to (width, height) through m.
	 */
	public final void draw(Transform2D m)
	{
		draw(0, 0, 0, m);
	}

	/**
	 * Draws the image from (0, 0) to (width, height) with m as the model view.
	 */
	public final void draw(Matrix4 m)
	{
		GlRenderer.instance.setColor(color);
		AppHost.getGlWrapper().drawImage(this, m);
	}
}
