package mojo.ui;

import java.util.ArrayList;

import mojo.Rect;

/**
 * A container: the stage root, a cell or a row. It places its children with its Layout, or
 * without one lays each over its own area by the child's align codes. It draws only its children,
 * in add order, and as the root it takes the pointer.
 */
public class Panel extends Widget
{
	final ArrayList<Widget> children = new ArrayList<Widget>();
	private Layout layout;
	/**
	 * Where the last press landed; release drags it.
	 */
	private Widget pressed;

	public void add(Widget child)
	{
		this.children.add(child);
	}

	/**
	 * The layout keeps no state of its own, so one can serve several panels.
	 */
	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public boolean isEmpty()
	{
		return this.children.isEmpty();
	}

	@Override
	int measure(int axis)
	{
		if (this.layout != null)
			return this.layout.measure(this, axis);
		int size = 0;
		for (Widget child : this.children)
			size = Math.max(size, child.preferred(axis) + child.params.margins(axis));
		return size;
	}

	/**
	 * Places the children, then lays out each of them inside its new bounds.
	 */
	@Override
	public void doLayout()
	{
		if (this.layout != null)
			this.layout.layout(this);
		else
			for (Widget child : this.children)
				for (int axis = 0; axis < 2; axis++)
					Layout.fit(child, axis, start(axis), length(axis));
		for (Widget child : this.children)
			child.doLayout();
	}

	@Override
	public void draw()
	{
		for (Widget child : this.children)
			child.draw();
	}

	/**
	 * Pointer down: the focusable widget under the point, if any, takes the press.
	 */
	public void pointerPressed(int x, int y)
	{
		this.pressed = find(x, y);
		if (this.pressed != null)
			this.pressed.press(x, y);
	}

	/**
	 * Only moves a slider that the last press landed on.
	 */
	public void pointerReleased(int x, int y)
	{
		if (this.pressed != null)
			this.pressed.drag(x, y);
	}

	/**
	 * Children are tried last added first, as they are drawn on top. A focusable child is the
	 * target; any other panel is searched inside.
	 */
	private Widget find(int x, int y)
	{
		for (int i = this.children.size() - 1; i >= 0; i--)
		{
			Widget child = this.children.get(i);
			Rect r = child.bounds;
			// Half-open, like GameUtil.inRect.
			if (x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height)
			{
				if (child.focusable)
					return child;
				if (child instanceof Panel)
				{
					Widget target = ((Panel) child).find(x, y);
					if (target != null)
						return target;
				}
			}
		}
		return null;
	}
}
