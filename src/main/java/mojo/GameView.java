package mojo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view. It starts the engine once GL is ready, runs one update and one draw per frame, and
 * hands input to the engine on the GL thread.
 */
public final class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	static GameView instance;
	/**
	 * Both areas are the size of the first surface.
	 */
	static int displayWidth, displayHeight, surfaceWidth, surfaceHeight;

	private final OrientationWatcher watcher;
	private final MotionHelper helper;
	/**
	 * Set on the GL thread once the engine has started; it is never started again, since nothing
	 * could reload its textures.
	 */
	private boolean started;
	private int options;

	GameView(Context context)
	{
		super(context);
		instance = this;
		MainActivity.engine = new game.GameApp();
		// The activity pausing does not stop the GL thread, and the context must outlive it.
		setPreserveEGLContextOnPause(true);
		setRenderer(this);
		watcher = new OrientationWatcher(this);
		helper = MotionHelper.create();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Set up in onSurfaceChanged, once the size is known.
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (!started)
		{
			displayWidth = surfaceWidth = width;
			displayHeight = surfaceHeight = height;
			SoundEffect.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			AppHost.initialize(gl);
			MainActivity.engine.onStart();
			started = true;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Queued input and finished background tasks run first, then one update and one draw.
		AppHost.runPendingRunnables();
		AppHost.processCleanupQueue();
		EventAdapter engine = MainActivity.engine;
		engine.onUpdate();
		engine.onDraw();
	}

	/**
	 * Saves the game on the GL thread when the activity pauses.
	 */
	void pause()
	{
		queueEvent(new Runnable() {
			@Override
			public void run()
			{
				if (started)
					MainActivity.engine.onPause();
			}
		});
	}

	void destroy()
	{
		watcher.disable();
		if (SoundPlayer.current != null)
			SoundPlayer.current.stop();
	}

	/**
	 * Engine key codes: 17 left, 18 right, 19 back, else the lower-case char; 0 for keys the
	 * engine does not take.
	 */
	private static int mapKey(KeyEvent event)
	{
		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return 17;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return 18;
			case KeyEvent.KEYCODE_BACK:
				return 19;
		}
		int c = event.getUnicodeChar();
		return c >= ' ' ? Character.toLowerCase(c) : 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int code = mapKey(event);
		if (code == 0)
			return false;
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			post(0, code, 0);
		else if (event.getAction() == KeyEvent.ACTION_UP)
			post(1, code, 0);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int x = (int) helper.getX(event, 0);
		int y = (int) helper.getY(event, 0);
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				post(2, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				post(3, x, y);
				break;
			case MotionEvent.ACTION_UP:
				post(4, x, y);
				break;
		}
		return true;
	}

	/**
	 * Trackball motion goes to the engine as relative x and y in 16.16.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			post(5, (int) (event.getX() * 65536), (int) (event.getY() * 65536));
		return true;
	}

	private static void post(int type, int a, int b)
	{
		AppHost.queueRunnable(new Input(type, a, b));
	}

	/**
	 * Bit 3 is set while the game scene is hidden; the orientation sensor is watched meanwhile.
	 */
	void setOption(int bit)
	{
		options |= 1 << bit;
		if ((options & 8) != 0)
			watcher.enable();
	}

	void clearOption(int bit)
	{
		options &= ~(1 << bit);
		if ((options & 8) == 0)
			watcher.disable();
	}

	/**
	 * The renderer always draws in one direction, so a new orientation changes nothing.
	 */
	void handleOrientation(int degrees)
	{
	}

	void flush()
	{
		requestRender();
	}

	/**
	 * One input event, passed to the engine on the GL thread.
	 */
	private static final class Input implements Runnable
	{
		private final int type, a, b;

		Input(int type, int a, int b)
		{
			this.type = type;
			this.a = a;
			this.b = b;
		}

		@Override
		public void run()
		{
			EventAdapter engine = MainActivity.engine;
			switch (type)
			{
				case 0:
					engine.onKey(a);
					break;
				case 1:
					engine.onKeyUp(a);
					break;
				case 2:
					engine.onPointer(a, b);
					break;
				case 3:
					engine.onMove(a, b);
					break;
				case 4:
					engine.onPointerUp(a, b);
					break;
				case 5:
					engine.onScroll(a, b);
					break;
			}
		}
	}
}
