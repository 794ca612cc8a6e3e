package mojo.util;

import java.util.ArrayList;

/**
 * A growable list of objects, indexed 0 to size() - 1.
 */
public final class ObjectList
{
	private final ArrayList<Object> items = new ArrayList<Object>();

	public void add(Object item)
	{
		items.add(item);
	}

	public Object get(int index)
	{
		return items.get(index);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public void clear()
	{
		items.clear();
	}
}
