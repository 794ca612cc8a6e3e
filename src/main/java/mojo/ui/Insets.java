package mojo.ui;

/**
 * Space inside a widget: left and right in px, and for a panel an extra gap between its children.
 */
public class Insets
{
	public int left, right, spacing;
}
