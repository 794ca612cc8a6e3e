package mojo.ui;

import mojo.Component;
import mojo.Rect;

/**
 * Base of the menu widgets: an id, bounds, layout params and insets. Events go to the listeners
 * added with addListener, with the widget as the source and a null argument.
 */
public class Widget extends Component
{
	final Rect bounds = new Rect();
	LayoutParams params = LayoutParams.DEFAULT;
	Insets insets;
	/**
	 * Only a focusable widget can take a press; a press on anything else goes to what lies under
	 * it.
	 */
	boolean focusable;
	private int id;
	private String link;

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * The widget's own rectangle, not a copy.
	 */
	public Rect getBounds()
	{
		return this.bounds;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.bounds.set(x, y, width, height);
	}

	public void setBounds(Rect rect)
	{
		this.bounds.set(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Keeps the reference: params are shared by several widgets, and layout never writes them.
	 */
	public void setLayoutParams(LayoutParams params)
	{
		this.params = params;
	}

	public LayoutParams getLayoutParams()
	{
		return this.params;
	}

	/**
	 * Keeps the reference, shared like the params.
	 */
	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}

	public void setFocusable(boolean focusable)
	{
		this.focusable = focusable;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getLink()
	{
		return this.link;
	}

	/**
	 * Size of the content on one axis (0 is x, 1 is y), without padding or insets.
	 */
	int measure(int axis)
	{
		return 0;
	}

	/**
	 * The content plus padding and insets, raised to the minimum size. An explicit px size wins.
	 */
	final int preferred(int axis)
	{
		LayoutParams p = this.params;
		int size = Math.max(measure(axis) + inset(axis, false) + inset(axis, true),
				axis == 0 ? p.minWidth : p.minHeight);
		return p.mode[axis] == 0 ? p.size[axis] : size;
	}

	/**
	 * Space kept inside the bounds before the content, or after it when end is true.
	 */
	final int inset(int axis, boolean end)
	{
		if (axis == 1)
			return this.params.paddingY;
		return this.params.paddingX + (this.insets == null ? 0 : end ? this.insets.right : this.insets.left);
	}

	/**
	 * Start of the content area on one axis.
	 */
	final int start(int axis)
	{
		return (axis == 0 ? this.bounds.x : this.bounds.y) + inset(axis, false);
	}

	/**
	 * Length of the content area on one axis.
	 */
	final int length(int axis)
	{
		return (axis == 0 ? this.bounds.width : this.bounds.height) - inset(axis, false) - inset(axis, true);
	}

	/**
	 * Called once the bounds are final.
	 */
	void doLayout()
	{
	}

	public void draw()
	{
	}

	/**
	 * A press that landed on this widget fires event type 0.
	 */
	void press(int x, int y)
	{
		dispatch(0, null);
	}

	/**
	 * The pointer moved on after a press on this widget.
	 */
	void drag(int x, int y)
	{
	}
}
