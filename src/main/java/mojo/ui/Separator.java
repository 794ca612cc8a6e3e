package mojo.ui;

import mojo.AppHost;
import mojo.SpriteRenderer;

/**
 * A 1 px line across the width of its bounds, in one colour.
 */
public class Separator extends Widget
{
	private int color;

	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * 0 wide and 1 high; the parent's fill rule gives the width.
	 */
	@Override
	int measure(int axis)
	{
		return axis;
	}

	@Override
	public void draw()
	{
		// setColorWithAlpha keeps the alpha, which the renderer's setColor would force to 0xFF.
		SpriteRenderer renderer = AppHost.getGlWrapper();
		renderer.setColorWithAlpha(this.color);
		renderer.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, 1);
	}
}
