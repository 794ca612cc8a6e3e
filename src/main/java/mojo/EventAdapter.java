package mojo;

/** Empty implementations of the callbacks the host (GameView) calls. */
public abstract class EventAdapter extends Component {
	/**
	 * Subclasses override only the callbacks they need; every default here does nothing.
	 */
	public void onStart() { }

	public void onUpdate() { }

	public void onPause() { }

	public void onDraw() { }

	public void onPointerUp(int x, int y) { }

	public void onKey(int code) { }

	public void onKeyUp(int code) { }

	public void onPointer(int x, int y) { }

	public void onMove(int x, int y) { }

	public void onScroll(int x, int y) { }
}
