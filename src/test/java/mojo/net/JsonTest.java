/*
 * Checks that Json.parse turns UTF-8 JSON bytes into ObjectTable objects, ObjectList arrays and
 * boxed scalars, and that it returns null, not an exception, for malformed, cut-off or trailing
 * input. The parse helper encodes the string and passes null as the second argument.
 */
package mojo.net;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import mojo.util.ObjectList;
import mojo.util.ObjectTable;

public class JsonTest
{
	private static Object parse(String json)
	{
		return Json.parse(json.getBytes(StandardCharsets.UTF_8), null);
	}

	@Test
	public void parsesGoodBodies()
	{
		ObjectTable map = (ObjectTable)parse(" {\"s\":\"a\\\"b\\\\c\\n\\u00e9\u00fc\", \"n\":-12, \"big\":12345678901,"
			+ " \"f\":1.5e2, \"t\":true, \"no\":false, \"nil\":null, \"list\":[1,[2,{}],\"x\"], \"o\":{\"k\":[]}} ");
		assertEquals("a\"b\\c\n\u00e9\u00fc", Json.getString(map, "s", null));
		assertEquals(-12, Json.getInt(map, "n", 0));
		// 12345678901 is past the int range, so it comes back as a Long, while -12 stays an int
		// and 1.5e2 becomes a Double.
		assertEquals(12345678901L, map.get("big"));
		assertEquals(150.0, map.get("f"));
		assertEquals(Boolean.TRUE, map.get("t"));
		assertEquals(Boolean.FALSE, map.get("no"));
		assertEquals("def", Json.getString(map, "nil", "def"));
		assertEquals(7, Json.getInt(map, "missing", 7));
		ObjectList list = (ObjectList)map.get("list");
		assertEquals(3, list.size());
		assertEquals(2, ((ObjectList)list.get(1)).get(0));
		assertTrue(((ObjectList)list.get(1)).get(1) instanceof ObjectTable);
		assertEquals(0, ((ObjectList)((ObjectTable)map.get("o")).get("k")).size());
		assertEquals(0, ((ObjectList)parse("[]")).size());
	}

	@Test
	public void badBodiesGiveNull()
	{
		assertNull(Json.parse(null, null));
		for (String bad : new String[] { "", "{", "{\"a\":1", "[1,2", "\"abc", "{\"a\" 1}", "[1,]", "nul", "tru", "{} x", "<html>", "{a:1}", "1.2.3" })
			assertNull(bad, parse(bad));
	}
}
