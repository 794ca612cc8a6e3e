package mojo;

/**
 * Base of the engine objects. It tells its listeners about its events and, being a listener
 * itself, hears the events of others through onEvent.
 */
public abstract class Component extends Listener
{
	/**
	 * Null, a single listener, or a Composite of several.
	 */
	private Listener listeners;

	public final void addListener(Listener listener)
	{
		listeners = Composite.combine(listeners, listener);
	}

	public final void removeListener(Listener listener)
	{
		listeners = Composite.subtract(listeners, listener);
	}

	protected final void clearListeners()
	{
		listeners = null;
	}

	/**
	 * Tell every listener about event id, with this component as the sender.
	 */
	public final void dispatch(int id, Object argument)
	{
		if (listeners != null)
			listeners.dispatch(id, this, argument);
	}

	@Override
	public void dispatch(int id, Object sender, Object argument)
	{
		onEvent(id, sender, argument);
	}

	/**
	 * Hook for subclasses: an event sent by a component this one listens to.
	 */
	public void onEvent(int id, Object sender, Object argument)
	{
	}

	/**
	 * Hook for subclasses: append a description of the state.
	 */
	public void describe(TextBuffer buffer)
	{
	}
}
