package mojo.ui;

import mojo.Buffer;

/**
 * A bar of max segments, spacing px apart; the first value segments show the on image, the rest
 * the off image. A press or drag sets the value to the segments up to the one under the pointer.
 */
public class Slider extends Widget
{
	private int max;
	private int spacing;
	private int value;
	private Buffer off, on;

	public Slider()
	{
		this.focusable = true;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * The buffers' own colours are kept, so a dim tint on off stays.
	 */
	public void setImages(Buffer off, Buffer on)
	{
		this.off = off;
		this.on = on;
	}

	/**
	 * Clamped to 0..max. A change fires an event whose type is the new value.
	 */
	public void setValue(int value)
	{
		value = Math.max(0, Math.min(value, this.max));
		if (value != this.value)
		{
			this.value = value;
			dispatch(value, null);
		}
	}

	@Override
	int measure(int axis)
	{
		return axis == 0 ? this.max * this.on.getWidth() + (this.max - 1) * this.spacing : this.on.getHeight();
	}

	@Override
	public void draw()
	{
		int step = this.on.getWidth() + this.spacing;
		for (int i = 0; i < this.max; i++)
			(i < this.value ? this.on : this.off).draw(this.bounds.x + i * step, this.bounds.y, 0);
	}

	/**
	 * 0 is reached with the button beside the slider, not here.
	 */
	@Override
	void press(int x, int y)
	{
		setValue((x - this.bounds.x) / (this.on.getWidth() + this.spacing) + 1);
	}

	@Override
	void drag(int x, int y)
	{
		press(x, y);
	}
}
