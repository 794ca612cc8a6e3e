package mojo.util;

/**
 * String helpers.
 */
public final class StringUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
