/*
 * Base for fonts that measure and wrap text, plus a static table of fonts loaded from a raw
 * resource. All measuring goes through one shared TextBuffer, so the next measure or fill
 * overwrites a buffer returned by fillBuffer. wrapRange breaks lines at whitespace and between
 * certain wide characters, and fits each line under a width using measure and spaceWidth.
 */
package mojo;

//---------------------------------------------------------------
//---------------------------------------------------------------

abstract public class TextFont extends DataObject
{
	private static TextFont []fonts;
	
	protected int spaceWidth;

	private static final TextBuffer buffer = new TextBuffer(128);
	
	static TextBuffer fillBuffer(String text)
	{
		buffer.clear();
		buffer.append(text);
		return buffer;
	}

	public static TextFont getFont(int index)
	{
		return fonts[index];
	}

	static int findNewline(char chars[], int i, int n)
	{
		// Returns the index of the first newline in [i, n), or n when there is none.
		for (; i < n; i++)
			if (chars[i] == '\n')
				return i;
		return n;
	}

	
	//----------------------------------------------
	
	public static void loadFonts(String name)
	{
		DataReader reader = AppHost.loadRawResource(name);

		short count = reader.readShort();
		fonts = new TextFont[count];

		TypeFactory factory = TypeFactory.instance;

		// All type indices come before any font's data, so every font object exists before the
		// second loop reads into it.
		for (int i = 0; i < count; i++)
		{
			short typeIndex = reader.readShort();
			fonts[i] = (TextFont) factory.createObject(typeIndex);
		}

		for (int i = 0; i < count; i++)
			fonts[i].readFrom(reader);
		
		reader.release();
	}
	
	//----------------------------------------------

	public int measure(String value, int start, int n)
	{
		buffer.clear();
		buffer.append(value, start, start + n);
		return measureBuffer(buffer);
	}
	
	abstract public int measureChars(char []chars, int start, int n);

	//----------------------------------------------

	public String wrap(int width, String text)
	{
		return wrapRange(width, text, 0, text.length());
	}

	public String wrapRange(int width, String text, int start, int end)
	{
		int i = start;
		int n = end;
		
		int lineLen = 0;
		
		TextBuffer build = new TextBuffer(n + i);
		
		for (; i < n;)
		{
			int spaceLen = 0;
			// A whitespace run collapses to one space width. A newline is copied and restarts the
			// line with no pending space.
			while (i < n)
			{
				char c = text.charAt(i);
				if (c > ' ')
					break;
				spaceLen = spaceWidth;
				if (c == '\n')
				{
					build.appendChar('\n');
					spaceLen = lineLen = 0;
				}
				i++;
			}
			
			if (i >= n)
				break;
			
			int wordStart = i;
			
			// The first character always begins the word, and later ones continue it while below
			// 512 or when in the listed set. Any other wide character therefore stands alone and
			// may break with no space.
			for (i++; i < n; i++)
			{
				char c = text.charAt(i);
				boolean ok = false;
				if (c > ' ')
				{
					if (c < 512)
					{	//-- latin
						ok = true;
					}
					else
					{	//-- asian
						ok = "\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u3002\u301c\u2014\u2026\u2025\u3033\u3034\u3035"
								.indexOf(c) != -1;
					}
				}
			
				if (!ok)
					break;	//-- out
			}
			
			int wordLen = measure(text, wordStart, i - wordStart);
			
			// A word fits only if the line stays strictly under width; otherwise it starts a new
			// line, and even a word wider than width stays whole. With width 50 and space 5, words
			// of 20, 20 and 10 give line lengths 20, then 45, then a new line at 10.
			if (lineLen + spaceLen + wordLen < width)
			{
				if (spaceLen > 0)
					build.appendChar(' ');
				lineLen = lineLen + spaceLen + wordLen;
			}
			else
			{
				if (lineLen > 0)
					build.appendChar('\n');
				lineLen = wordLen;
			}
			build.append(text, wordStart, i);
		}
		
		return build.toString();
	}

	//----------------------------------------------
	
	public int measureBuffer(TextBuffer buffer)
	{
		return measureChars(buffer.chars, 0, buffer.length);
	}

	abstract public int getHeight();
	
	abstract public TextDrawer createRenderable();
	
}
