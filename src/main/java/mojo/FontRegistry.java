/*
 * Reads a list of font lookup tables and picks the first one whose names include the device
 * language, or else the first table. The choice is static, so the latest read sets it for all
 * callers, and getFont looks fonts up by id in it.
 */
package mojo;

//---------------------------------------------------------------
//---------------------------------------------------------------

final public class FontRegistry extends DataObject
{
	private LookupTable candidates[];
	private static LookupTable useFont;

	public static TextFont getFont(int id)
	{
		return useFont.findById(id);
	}

	@Override
	public final void readFrom(DataReader reader)
	{
		short count = reader.readShort();
		// With a count of zero, candidates[0] below throws.
		candidates = new LookupTable[count];
	
		for (int i = 0; i < count; i++)
		{
			LookupTable table = new LookupTable();
			
			table.readFrom(reader);
			candidates[i] = table;
		}

		// - - - - - 

		String locale = AppHost.getLanguage();
		
		// The first table containing the locale wins. If none matches, the first table is used.
		useFont = candidates[0];
		for (int i = 0; i < candidates.length; i++)
		{
			LookupTable table = candidates[i];
			if (table.containsName(locale))
			{
				useFont = table;
				break;
			}
		}
	}

}
