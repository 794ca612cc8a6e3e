package mojo;

/**
 * The outcome of a text-entry dialog. The UI thread completes it; the game polls it.
 */
public final class DialogResult
{
	/**
	 * 0 while open, 1 for OK, 2 for cancel.
	 */
	int result;
	String text;
	private volatile boolean open = true;

	/*default*/ final void complete(int result, String text)
	{
		this.result = result;
		this.text = text;
		open = false;
	}

	public final boolean isOpen()
	{
		return open;
	}

	public final boolean isCancelled()
	{
		return result == 2;
	}

	/**
	 * The entered text, or null unless the dialog ended with OK.
	 */
	public final String getText()
	{
		return result == 1 ? text : null;
	}
}
