package mojo;

import java.nio.charset.StandardCharsets;

/**
 * A growable run of characters, reused to build text without making new strings.
 */
public final class TextBuffer
{
	/**
	 * Only the first length chars are the text; the array may be longer.
	 */
	public char[] chars;
	public int length;

	public TextBuffer()
	{
		this(16);
	}

	public TextBuffer(int capacity)
	{
		chars = new char[capacity];
	}

	public final void clear()
	{
		length = 0;
	}

	/**
	 * Grows the array so that n more chars fit.
	 */
	private void reserve(int n)
	{
		if (length + n > chars.length)
		{
			char[] grown = new char[Math.max(length + n, chars.length * 2)];
			AppHost.copyChars(chars, 0, grown, 0, length);
			chars = grown;
		}
	}

	public final TextBuffer append(String s)
	{
		return append(s, 0, s.length());
	}

	/**
	 * Appends the chars of s from start up to, but not including, end.
	 */
	public final TextBuffer append(String s, int start, int end)
	{
		reserve(end - start);
		s.getChars(start, end, chars, length);
		length += end - start;
		return this;
	}

	public final TextBuffer append(boolean value)
	{
		return append(value ? "true" : "false");
	}

	public final TextBuffer appendChar(char c)
	{
		reserve(1);
		chars[length++] = c;
		return this;
	}

	/**
	 * Appends value in decimal, led by as many pad chars as make it width long; 250 padded with '-'
	 * to 7 gives "----250".
	 */
	public final TextBuffer appendPadded(int value, char pad, int width)
	{
		String digits = String.valueOf(value);
		for (int i = digits.length(); i < width; i++)
			appendChar(pad);
		return append(digits);
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public final byte[] toBytes()
	{
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public final String toString()
	{
		return new String(chars, 0, length);
	}
}
