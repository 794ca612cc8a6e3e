package mojo;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that rejects inserted text containing anything other
 * than letters, digits and the characters " .,*+-".
 */
public final class SafeTextFilter implements InputFilter
{
	@Override
	public final CharSequence filter(
		CharSequence src,
		int start,
		int end,
		Spanned dst,
		int dstStart,
		int dstEnd)
	{
		// A zero-length insertion, such as a deletion, always passes.
		int length = end - start;
		if (length != 0) {
			CharSequence t = "";
			for (int i = 0; i < length; i++) {
				char c = src.charAt(start + i);
				if (!(((c >= 'a') && (c <= 'z')) ||
						((c >= 'A') && (c <= 'Z')) ||
						((c >= '0') && (c <= '9')) ||
						(" .,*+-".indexOf(c) != -1))) {
					// Returning empty text drops the whole insertion. A null return keeps it
					// unchanged.
					return t;
				}
			}
		}
		return null;
	}
}
