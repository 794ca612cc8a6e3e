package mojo.ui;

import mojo.Buffer;

/**
 * An image at the top-left of its bounds, sized by the image. A press fires type 0.
 */
public class ImageButton extends Widget
{
	private Buffer image;

	public ImageButton()
	{
		this.focusable = true;
	}

	public void setImage(Buffer image)
	{
		this.image = image;
	}

	@Override
	int measure(int axis)
	{
		return axis == 0 ? this.image.getWidth() : this.image.getHeight();
	}

	@Override
	public void draw()
	{
		this.image.draw(this.bounds.x, this.bounds.y, 0);
	}
}
