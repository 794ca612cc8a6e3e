/*
 * Applies an AsyncTask state change when run. Actions 2 and 3 set that state, and 2 also calls
 * onFinish. Actions 2, 3 and 4 then dispatch their own number with this runnable as sender, and
 * any other action does nothing.
 */
package mojo;

/*default*/ final class StateRunnable implements Runnable
{
	private AsyncTask target;
	private int action;

	/*default*/ StateRunnable(AsyncTask target, int action)
	{
		this.target = target;
		this.action = action;
	}

	@Override
	final public void run()
	{
		switch (action)
		{
			default:
				break;
			
			case 4:
				target.dispatch(4, this);
				break;
			case 3:
				target.state = 3;
				target.dispatch(3, this);
				break;
			case 2:	
				target.state = 2;
				target.onFinish();
				target.dispatch(2, this);
				break;
		}
	}
}
