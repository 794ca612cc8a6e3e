package mojo.ui;

import mojo.Buffer;

/**
 * A check box drawn as one of two images. A press flips it and fires type 1 when checked, else 0.
 */
public class Toggle extends Widget
{
	private boolean checked;
	private Buffer on, off;

	public Toggle()
	{
		this.focusable = true;
	}

	/**
	 * Stores the state only; no event.
	 */
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public void setImages(Buffer on, Buffer off)
	{
		this.on = on;
		this.off = off;
	}

	@Override
	int measure(int axis)
	{
		return axis == 0 ? this.on.getWidth() : this.on.getHeight();
	}

	@Override
	public void draw()
	{
		(this.checked ? this.on : this.off).draw(this.bounds.x, this.bounds.y, 0);
	}

	@Override
	void press(int x, int y)
	{
		this.checked = !this.checked;
		dispatch(this.checked ? 1 : 0, null);
	}
}
