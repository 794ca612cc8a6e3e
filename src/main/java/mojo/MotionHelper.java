package mojo;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Compatibility class for handling motion events on different SDK versions.
 */
public class MotionHelper
{
	public static int sdkVersion;

	public static MotionHelper create()
	{
		MotionHelper helper = null;
		// Reads the SDK string as a number, e.g. "8" gives 8 and "35" gives 35.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion >= 5) {
			try {
				// Loaded by name. Any failure falls back to the base class.
				Class<?> helperClass = Class.forName("mojo.SDK5");
				helper = (MotionHelper)helperClass.newInstance();
			} catch (Exception e) {}
		}
		return (helper == null) ? new MotionHelper() : helper;
	}

	/**
	 * The base class reports a single pointer with id 0.
	 */
	public int getPointerCount(MotionEvent event)
		{ return 1; }

	public int getPointerId(MotionEvent event, int index)
		{ return 0; }

	public float getX(MotionEvent event, int index)
		{ return event.getX(); }

	public float getY(MotionEvent event, int index)
		{ return event.getY(); }
}
