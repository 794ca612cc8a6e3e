/*
 * Lets one Listener reference stand for two by forming a tree, and dispatch walks that tree depth
 * first, first child before second. combine and subtract never change an existing node. They
 * return a new tree or reuse an old one, and null means no listener.
 */
package mojo;

/*default*/ final class Composite extends Listener
{
	private final Listener first, second;

	private Composite(Listener a, Listener b)
	{
		this.first = a;
		this.second = b;
	}

	/*default*/ static Listener combine(Listener a, Listener b)
	{
		return join(a, b);
	}

	/*default*/ static Listener subtract(Listener listener, Listener listener2)
	{
		return without(listener, listener2);
	}

	private static Listener join(Listener a, Listener b)
	{
		// A null side collapses away, so combining anything with null returns the other listener
		// unchanged.
		return (a == null) ? b : (b == null) ? a : new Composite(a, b);
	}

	private static Listener without(Listener listener, Listener listener2)
	{
		return (listener == null || listener == listener2) ? null : listener
				.without(listener2);
	}

	@Override
	final Listener without(Listener listener)
	{
		final Listener firstChild = this.first;
		final Listener secondChild = this.second;
		if (listener == firstChild)
		{
			return secondChild;
		}
		else if (listener == secondChild)
			return firstChild;
		else
		{
			final Listener firstResult = without(firstChild, listener);
			final Listener secondResult = without(secondChild, listener);

			// When neither child changed, this node is reused as is. Otherwise null results
			// collapse, so removing b from (a, (b, c)) gives (a, c).
			return (firstResult == firstChild && secondResult == secondChild) ? this
					: join(firstResult, secondResult);
		}
	}

	@Override
	final public void dispatch(int eventId, Object sender, Object argument)
	{
		first.dispatch(eventId, sender, argument);
		second.dispatch(eventId, sender, argument);
	}

}
