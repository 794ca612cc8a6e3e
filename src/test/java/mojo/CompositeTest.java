/*
 * Checks Component's listeners through Counter. dispatch reaches every registered listener, with
 * the source as sender but not the source itself. Each addition is a separate registration, so a
 * listener added twice hears twice and needs two removals.
 */
package mojo;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompositeTest
{
	/** Counts the events it hears and keeps the last sender and argument. */
	static final class Counter extends Component
	{
		int heard, lastId;
		Object lastSender, lastArg;

		@Override
		public void onEvent(int id, Object sender, Object arg)
		{
			heard++;
			lastId = id;
			lastSender = sender;
			lastArg = arg;
		}
	}

	@Test
	public void everyListenerHearsAndRemovedOnesStop()
	{
		Counter source = new Counter(), a = new Counter(), b = new Counter();
		source.addListener(a);
		source.addListener(b);
		source.dispatch(4, "x");
		assertEquals(1, a.heard);
		assertEquals(1, b.heard);
		assertEquals(4, a.lastId);
		assertSame(source, a.lastSender);
		assertEquals("x", b.lastArg);

		source.removeListener(a);
		source.dispatch(3, null);
		assertEquals(1, a.heard);
		assertEquals(2, b.heard);
		// The source hears none of its own dispatches.
		assertEquals(0, source.heard);
	}

	@Test
	public void removingOneOfTwoRegistrationsLeavesOne()
	{
		Counter source = new Counter(), a = new Counter();
		source.addListener(a);
		source.addListener(a);
		source.dispatch(1, null);
		assertEquals(2, a.heard);

		source.removeListener(a);
		source.dispatch(1, null);
		assertEquals(3, a.heard);

		source.removeListener(a);
		source.dispatch(1, null);
		assertEquals(3, a.heard);
	}
}
