package mojo.ui;

/**
 * Puts the children in a row (orientation 1) or a column (orientation 2), spacing px apart.
 * Along the line each takes its explicit px or % size or its preferred size, and the weighted
 * children share what is left in proportion; across the line each is fitted by its align code.
 */
public class ListLayout extends Layout
{
	private final int spacing;
	/**
	 * The axis along the line: 0 for a row, 1 for a column.
	 */
	private final int axis;

	public ListLayout(int spacing, int orientation)
	{
		this.spacing = spacing;
		this.axis = orientation == 1 ? 0 : 1;
	}

	/**
	 * The panel's insets add their spacing to the layout's own.
	 */
	private int gap(Panel panel)
	{
		return this.spacing + (panel.insets == null ? 0 : panel.insets.spacing);
	}

	@Override
	int measure(Panel panel, int axis)
	{
		int size = 0;
		for (Widget child : panel.children)
		{
			int s = child.preferred(axis) + child.params.margins(axis);
			size = axis == this.axis ? size + s : Math.max(size, s);
		}
		if (axis == this.axis && !panel.children.isEmpty())
			size += gap(panel) * (panel.children.size() - 1);
		return size;
	}

	@Override
	void layout(Panel panel)
	{
		int a = this.axis;
		int gap = gap(panel);
		int avail = panel.length(a);
		int left = avail - gap * (panel.children.size() - 1);
		int weights = 0;
		for (Widget child : panel.children)
		{
			LayoutParams p = child.params;
			left -= p.margins(a);
			if (p.mode[a] == 2)
				weights += p.size[a];
			else
				left -= size(child, a, avail);
		}
		int pos = panel.start(a);
		for (Widget child : panel.children)
		{
			LayoutParams p = child.params;
			int size = p.mode[a] == 2 ? left * p.size[a] / weights : size(child, a, avail);
			set(child.bounds, a, pos + p.lead(a), size);
			pos += p.margins(a) + size + gap;
			fit(child, 1 - a, panel.start(1 - a), panel.length(1 - a));
		}
	}

	/**
	 * A % size is taken of the panel's content length.
	 */
	private static int size(Widget child, int axis, int avail)
	{
		LayoutParams p = child.params;
		return p.mode[axis] == 1 ? avail * p.size[axis] / 100 : child.preferred(axis);
	}
}
