package mojo.ui;

/**
 * The stage root's layout: each child keeps the bounds it was given.
 */
public class AbsoluteLayout extends Layout
{
	@Override
	void layout(Panel panel)
	{
	}

	@Override
	int measure(Panel panel, int axis)
	{
		return axis == 0 ? panel.bounds.width : panel.bounds.height;
	}
}
