package mojo.ui;

import mojo.Rect;

/**
 * Places a panel's children inside the panel's content area. It keeps no per-panel state, so one
 * layout can serve several panels.
 */
public abstract class Layout
{
	/**
	 * Sets the bounds of every child of the panel.
	 */
	abstract void layout(Panel panel);

	/**
	 * Size the children need on one axis (0 is x, 1 is y).
	 */
	abstract int measure(Panel panel, int axis);

	/**
	 * Places a child on one axis in the space of length avail from start, inside its margins. The
	 * size is the explicit px or % size, else the whole space for align 0 and 5 (fill), else the
	 * preferred size. Align 2 and 4 put it at the end, anything else at the start.
	 */
	static void fit(Widget child, int axis, int start, int avail)
	{
		LayoutParams p = child.params;
		int align = axis == 0 ? p.alignX : p.alignY;
		int space = avail - p.margins(axis);
		int size = p.mode[axis] == 1 ? avail * p.size[axis] / 100
				: p.mode[axis] != 0 && (align == 0 || align == 5) ? space : child.preferred(axis);
		start += p.lead(axis);
		set(child.bounds, axis, align == 2 || align == 4 ? start + space - size : start, size);
	}

	static void set(Rect r, int axis, int pos, int size)
	{
		if (axis == 0)
		{
			r.x = pos;
			r.width = size;
		}
		else
		{
			r.y = pos;
			r.height = size;
		}
	}
}
