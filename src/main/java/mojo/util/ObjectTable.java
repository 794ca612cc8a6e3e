package mojo.util;

import java.util.HashMap;

/**
 * A hash table from strings to objects.
 */
public final class ObjectTable
{
	private final HashMap<String, Object> map;

	public ObjectTable(int capacity)
	{
		map = new HashMap<String, Object>(capacity);
	}

	public void put(String key, Object value)
	{
		map.put(key, value);
	}

	/**
	 * The value for key, or null when the key is absent.
	 */
	public Object get(String key)
	{
		return map.get(key);
	}
}
