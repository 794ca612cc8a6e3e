package mojo;

/** Empty implementations of the callbacks the host (GameView) calls. */
public abstract class EventAdapter extends Component {
	/**
	 * Subclasses override only the callbacks they need; every default here does nothing.
	 */
	public void onPause() { }

	public void onResume() { }

	public void onCreate() { }

	public void onDestroy() { }

	public void onSizeChanged(int width, int height) { }

	public void onKey(int code) { }

	public void onKeyUp(int code) { }

	public void onPointer(int x, int y) { }

	public void onMove(int x, int y) { }

	public void onScroll(int x, int y) { }
}
