package mojo;

/**
 * A type of component that does work in a background thread.
 */
public class AsyncTask extends Component implements Runnable
{
	static final int IDLE = 0;
	static final int RUNNING = 1;
	static final int FINISHED = 2;
	static final int CANCELED = 3;
	private Thread worker;
	/**
	 * Starts as FINISHED so that the reset in the constructor moves the task to IDLE.
	 */
	int state = FINISHED;

	public AsyncTask() { reset(); }

	/**
	 * Determine if the asynchronous job is running.
	 */
	public final boolean isRunning() { return state == RUNNING; }

	/**
	 * Determine if the asynchronous job is finished.
	 */
	public final boolean isFinished() { return state == FINISHED; }

	/**
	 * Reset the current job.
	 */
	public final void reset()
	{
		// Reset is allowed from FINISHED or CANCELED and throws while the task is running.
		if (state != IDLE) {
			if (state == RUNNING) {
				throw new IllegalStateException("Cannot reset running task");
			}
			state = IDLE;
		}
	}

	/**
	 * Start the execution of the AsyncTask in a new thread.
	 */
	public final void execute()
	{
		// Only an IDLE task can run, so a finished task must be reset first.
		if (state != IDLE) {
			throw new IllegalStateException("Cannot execute task");
		}
		state = RUNNING;
		dispatch(1, this);
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Implemented by subclasses to perform background processing.
	 */
	public void doInBackground() { }

	/**
	 * Hook for subclasses.
	 */
	protected void onFinish() { }

	@Override
	public void run()
	{
		try {
			doInBackground();
			worker = null;
		} catch (Throwable e) {
			// A CancellationException, or any other Throwable, reports CANCELED.
			AppHost.queueRunnable(new StateRunnable(this, CANCELED));
			return;
		}
		worker = null;
		AppHost.queueRunnable(new StateRunnable(this, FINISHED));
	}
}
