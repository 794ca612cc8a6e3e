package mojo;

/**
 * Base type for objects that can be updated.
 */
public abstract class Updatable
{
	/**
	 * Perform an update.
	 */
	public abstract void update();
}
