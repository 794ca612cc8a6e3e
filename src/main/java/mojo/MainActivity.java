/*
 * Runs the game as a fullscreen activity with no title bar, whose whole content is one GameView.
 * Key, touch and trackball events go straight to that view, and so do pause and destroy. onCreate
 * sets the static instance and view, so they are valid only after it runs; SoundPlayer and
 * SystemFont reach the activity through instance. An analytics session spans onStart to onStop.
 */
package mojo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

//---------------------------------------------------------------
//---------------------------------------------------------------

public class MainActivity extends Activity
{
	static MainActivity instance;
	public static EventAdapter engine;

	private static GameView view;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returns the view's result in place of the activity's own dispatch.
		return view.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return view.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event)
	{
		return view.dispatchTrackballEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window window = getWindow();
		// No window background is drawn behind the view.
		window.setBackgroundDrawable(null);
		
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		view = new GameView(this);
		setContentView(view);
	}

	@Override
	protected void onDestroy()
	{
		view.destroy();
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		view.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		
		super.onResume();
		
	}
	
	@Override
	  protected void onStart()
	  {
		super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
		@Override
	  protected void onStop()
	  {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }
}
