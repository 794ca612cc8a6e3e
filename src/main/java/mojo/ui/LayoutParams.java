package mojo.ui;

/**
 * How a widget sits in its parent: align codes (0 and 5 fill, 1 start, 2 and 4 end), padding,
 * minimum and explicit sizes, and margins. One instance may serve many widgets; layout never
 * writes it.
 */
public class LayoutParams
{
	/**
	 * All defaults; never changed.
	 */
	public static final LayoutParams DEFAULT = new LayoutParams();

	public int alignX, alignY;
	/**
	 * px inside the widget on both sides.
	 */
	public int paddingX, paddingY;
	public int minWidth, minHeight;
	public int marginLeft, marginRight, marginTop, marginBottom;
	/**
	 * Kept, but the layout does not read it.
	 */
	public int gravity;
	/**
	 * Explicit width and height, with their modes: 0 px, 1 percent of the parent's content size,
	 * 2 a weight of the space left along a list, -1 none.
	 */
	final int[] size = new int[2];
	final int[] mode = {-1, -1};

	/**
	 * A new instance each call, so the caller may change it.
	 */
	public static LayoutParams of(int alignX, int alignY)
	{
		LayoutParams p = new LayoutParams();
		p.alignX = alignX;
		p.alignY = alignY;
		return p;
	}

	public void setWidth(int value, int mode)
	{
		this.size[0] = value;
		this.mode[0] = mode;
	}

	public void setHeight(int value, int mode)
	{
		this.size[1] = value;
		this.mode[1] = mode;
	}

	/**
	 * Margin before the widget on one axis.
	 */
	final int lead(int axis)
	{
		return axis == 0 ? this.marginLeft : this.marginTop;
	}

	/**
	 * Both margins on one axis.
	 */
	final int margins(int axis)
	{
		return axis == 0 ? this.marginLeft + this.marginRight : this.marginTop + this.marginBottom;
	}
}
