package mojo.ui;

import mojo.TextDrawer;
import mojo.TextFont;

/**
 * A line or block of text in one font and colour, drawn at its align point inside the bounds.
 */
public class TextLabel extends Widget
{
	private String text;
	private TextFont font;
	private TextDrawer drawer;
	private int color = -1;
	/**
	 * Anchor bits: 1 left, 2 right, 4 top, 8 bottom, 16 horizontal centre, 32 vertical centre.
	 */
	private int align;
	private boolean wrap;

	/**
	 * The drawer is made from the first font given and reused.
	 */
	public void setText(String text, TextFont font)
	{
		if (this.drawer == null)
			this.drawer = font.createRenderable();
		this.text = text;
		this.font = font;
		this.drawer.drawText(text, this.align);
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * Also passed to drawText, where bit 16 centres each line.
	 */
	public void setAlign(int align)
	{
		this.align = align;
		if (this.drawer != null)
			this.drawer.drawText(this.text, align);
	}

	/**
	 * When set, the text is wrapped to the width the layout gives.
	 */
	public void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}

	@Override
	void doLayout()
	{
		if (this.wrap)
			this.drawer.drawText(this.font.wrap(length(0), this.text), this.align);
	}

	@Override
	int measure(int axis)
	{
		return axis == 0 ? this.drawer.getWidth() : this.drawer.getHeight();
	}

	@Override
	public void draw()
	{
		this.drawer.setColor(this.color);
		this.drawer.setPosition(anchor(0, 16, 2), anchor(1, 32, 8), this.align);
	}

	/**
	 * The point inside the content area that the align bits name on one axis.
	 */
	private int anchor(int axis, int centre, int end)
	{
		int start = start(axis);
		if ((this.align & centre) != 0)
			return start + length(axis) / 2;
		return (this.align & end) != 0 ? start + length(axis) : start;
	}
}
