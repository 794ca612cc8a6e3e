package mojo.ui;

/**
 * A pressable entry: a panel holding a text and/or an icon that fill it. A press fires type 0.
 */
public class Item extends Panel
{
	public Item()
	{
		this.focusable = true;
	}
}
