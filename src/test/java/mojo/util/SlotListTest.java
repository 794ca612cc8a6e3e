/*
 * Checks that SlotList handles are non-zero and distinct, that a freed slot is refilled (d lands
 * ahead of c), and that copyInto lists only live entries.
 */
package mojo.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SlotListTest
{
	@Test
	public void handlesAreNonZeroAndSurviveRemovals()
	{
		SlotList list = new SlotList(2);
		int a = list.add("a"), b = list.add("b"), c = list.add("c");
		assertTrue(a != 0 && b != 0 && c != 0);
		list.removeAt(a);
		int d = list.add("d");
		assertNotEquals(b, d);
		assertNotEquals(c, d);
		list.removeAt(b);
		assertEquals(2, list.size());
		Object[] live = new Object[2];
		list.copyInto(live, 0, 2);
		assertArrayEquals(new Object[] { "d", "c" }, live);
		list.removeAt(c);
		list.copyInto(live, 0, 1);
		assertEquals("d", live[0]);
	}
}
