package mojo;

/**
 * Hears events. Composite joins several listeners into one.
 */
public abstract class Listener
{
	/**
	 * Receive the event eventId sent by sender.
	 */
	public abstract void dispatch(int eventId, Object sender, Object argument);

	/**
	 * Returns what is left once listener is removed. A single listener that is not the one being
	 * removed stays as it is.
	 */
	/*default*/ Listener without(Listener listener)
	{
		return this;
	}
}
