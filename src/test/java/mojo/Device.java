package mojo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import com.flurry.android.FlurryAgent;

import gl.GlStandIn;
import lobby.LobbyServer;

/**
 * The device: does what the phone and its GL thread do, on Robolectric. It starts MainActivity,
 * hands the view's renderer a GL stand-in on a 480x320 landscape surface, then runs frames of
 * 1/30 s. Commands, one a line, come from the file named by the property device.commands:
 * wait S, tap X Y, drag X1 Y1 X2 Y2, trackball DX DY, key NAME, text WORD, cancel, pause, restart,
 * network on|off, show (the widgets on screen), files (the activity's private files and their
 * bytes), state (the game in play), udid ID (the phone's id from the next restart on).
 * After each it prints the frame number, the current screen and the draw calls of the last frame,
 * then what the phone did meanwhile: links opened, music started or stopped, vibrations and the
 * analytics session opened or closed.
 * Tests drive it through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class Device
{
	/** GLSurfaceView without its own GL thread: the device runs the renderer and its events. */
	@Implements(GLSurfaceView.class)
	public static class GlView extends ShadowGLSurfaceView
	{
		static GLSurfaceView.Renderer renderer;
		static final List<Runnable> events = new ArrayList<Runnable>();

		@Implementation
		protected void setRenderer(GLSurfaceView.Renderer r)
		{
			renderer = r;
		}

		@Implementation
		protected void queueEvent(Runnable r)
		{
			events.add(r);
		}
	}

	public ActivityController<MainActivity> controller;
	public GlStandIn gl;
	public int frame;
	public int draws;
	/** The phone's ANDROID_ID, which the lobby knows the player by. */
	public String udid = "0123456789abcdef";
	/** What the phone did since the last report, and the music and analytics states last seen. */
	private final StringBuilder happened = new StringBuilder();
	private String music = "";
	private boolean analytics;

	/** Builds the activity and gives its view a surface, as the phone does at launch. */
	public void start()
	{
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, udid);
		// Music lasts ten minutes: each time a looping shadow player ends it schedules its next end
		// twice, so a short tune floods the main looper within a minute of play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		gl = new GlStandIn();
		GL11 context = GlStandIn.create(gl);
		GlView.renderer.onSurfaceCreated(context, null);
		GlView.renderer.onSurfaceChanged(context, 480, 320);
		watch();
	}

	/** Runs n frames: GL events, main-thread work and the clock, then one drawn frame. */
	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			runEvents();
			long step = (frame + 1) * 1000L / 30 - frame * 1000L / 30;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			keepPace(step);
			GlView.renderer.onDrawFrame(null);
			frame++;
			draws = gl.takeDrawCalls();
			watch();
		}
	}

	/** Notes a vibration, a change of music and a change of the analytics session. */
	private void watch()
	{
		ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		if (vibrator.getMilliseconds() != 0)
			happened.append("  vibrated ").append(vibrator.getMilliseconds()).append('\n');
		ShadowVibrator.reset();
		Object current = field(SoundPlayer.class, "current");
		if (current != null)
		{
			MediaPlayer player = (MediaPlayer)field(current, "player");
			String now = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
					(Integer)field(current, "resourceId")) + (player != null && player.isPlaying() ? " playing" : " stopped");
			if (!now.equals(music))
				happened.append("  music ").append(music = now).append('\n');
		}
		if (FlurryAgent.isSessionActive() != analytics)
			happened.append("  analytics session ").append((analytics = !analytics) ? "open" : "closed").append('\n');
	}

	/** The lines of what happened since the last report: first the links opened. */
	private String report()
	{
		StringBuilder out = new StringBuilder();
		for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; )
			out.append("  opened ").append(i.getAction()).append(' ').append(i.getDataString()).append('\n');
		out.append(happened);
		happened.setLength(0);
		return out.length() == 0 ? "" : "\n" + out.substring(0, out.length() - 1);
	}

	/** While a background task (mojo.AsyncTask) runs, a frame takes its real time, as on the phone. */
	private static void keepPace(long step)
	{
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().equals("mojo.AsyncTask") && e.getMethodName().equals("run"))
				{
					try
					{
						Thread.sleep(step);
					}
					catch (InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
					return;
				}
	}

	private static void runEvents()
	{
		while (!GlView.events.isEmpty())
			GlView.events.remove(0).run();
	}

	public void seconds(double s)
	{
		frames((int)Math.round(s * 30));
	}

	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** Presses at the first point, moves in ten frames to the second, and lifts there. */
	public void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 10; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(1);
	}

	/** Rolls the trackball by so many units, as one move event. */
	public void trackball(float dx, float dy)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, dy, 0);
		event.setSource(InputDevice.SOURCE_TRACKBALL);
		controller.get().dispatchTrackballEvent(event);
		event.recycle();
		frames(1);
	}

	public void key(String name)
	{
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	/** Types into the open dialog and presses OK, or cancels it when text is null. */
	public void dialog(String text)
	{
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
		{
			editText(dialog.getWindow().getDecorView()).setText(text);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		else
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frames(2);
	}

	private static EditText editText(View view)
	{
		if (view instanceof EditText)
			return (EditText)view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				EditText found = editText(((ViewGroup)view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	public void pause()
	{
		controller.pause();
		runEvents();
	}

	/** Leaves the activity for good: pause, stop and destroy. */
	public void close()
	{
		controller.pause().stop().destroy();
		runEvents();
		watch();
	}

	/** Leaves the activity for good and launches a fresh one, as after the app was closed. */
	public void restart()
	{
		close();
		start();
	}

	public void network(boolean on)
	{
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? cm.getActiveNetworkInfo() == null
				? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, android.net.NetworkInfo.State.CONNECTED)
				: cm.getActiveNetworkInfo() : null);
	}

	/** The class of the screen on show; during a fade, the screen being faded. */
	public String screen()
	{
		Object current = field(MainActivity.engine, "currentScreen");
		if (current != null && current.getClass().getSimpleName().equals("FadeTransition"))
			return field(current, "fromScreen").getClass().getSimpleName() + " (fade)";
		return current == null ? "none" : current.getClass().getSimpleName();
	}

	/** Reads a field of an object (or of a class, for a static one) by name. */
	public static Object field(Object target, String name)
	{
		try
		{
			Class<?> type = target instanceof Class ? (Class<?>)target : target.getClass();
			while (true)
			{
				try
				{
					java.lang.reflect.Field f = type.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target instanceof Class ? null : target);
				}
				catch (NoSuchFieldException e)
				{
					type = type.getSuperclass();
					if (type == null)
						throw e;
				}
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** What the screen shows: its widgets with their bounds, ids, texts and values. */
	public String show()
	{
		Object current = field(MainActivity.engine, "currentScreen");
		StringBuilder out = new StringBuilder();
		try
		{
			Object stage = field(current, "stage");
			if (stage instanceof mojo.ui.Widget)
				describe(stage, "  ", out);
		}
		catch (IllegalStateException e)
		{
			// Not a menu screen: it has no widgets.
		}
		return out.toString();
	}

	private static void describe(Object widget, String indent, StringBuilder out)
	{
		if (widget == null)
			return;
		Rect r = ((mojo.ui.Widget)widget).getBounds();
		out.append(indent).append(widget.getClass().getSimpleName()).append(" id ")
				.append(((mojo.ui.Widget)widget).getId()).append(" at ").append(r.x).append(',').append(r.y)
				.append(' ').append(r.width).append('x').append(r.height);
		for (String name : new String[] { "text", "value", "checked" })
			try
			{
				Object value = field(widget, name);
				out.append(' ').append(name).append(' ').append(value);
			}
			catch (IllegalStateException e)
			{
				// The widget has no such field.
			}
		out.append('\n');
		if (widget instanceof mojo.ui.Panel)
			for (Object child : (java.util.List<?>)field(widget, "children"))
				describe(child, indent + "  ", out);
	}

	/** The activity's private files (the saved records), each with its size and bytes in hex. */
	public String files()
	{
		StringBuilder out = new StringBuilder();
		java.io.File[] list = MainActivity.instance.getFilesDir().listFiles();
		java.util.Arrays.sort(list);
		for (java.io.File f : list)
			try
			{
				out.append("  ").append(f.getName()).append(' ').append(f.length()).append(" bytes:");
				for (byte b : Files.readAllBytes(f.toPath()))
					out.append(String.format(" %02x", b));
				out.append('\n');
			}
			catch (java.io.IOException e)
			{
				throw new IllegalStateException(e);
			}
		return out.toString();
	}

	/**
	 * The game in play: its state, level, score, lives, health, cash, the hero's x, the objects in
	 * the scene and the briefing message on show.
	 */
	public String state()
	{
		game.GameScene scene = (game.GameScene)field(game.GameScene.class, "instance");
		Object hero = field(scene, "player");
		java.util.Map<String, Integer> kinds = new java.util.TreeMap<String, Integer>();
		game.GameObject[] objects = scene.getObjects();
		for (int i = 0; i < scene.getObjectCount(); i++)
			if (objects[i].isListed())
				kinds.merge(objects[i].getClass().getSimpleName(), 1, Integer::sum);
		return "state " + field(scene, "state") + " level " + field(scene, "levelIndex") + " score "
				+ field(scene, "score") + " lives " + field(hero, "lives") + " health " + field(hero, "health")
				+ " cash " + field(hero, "cash") + " x " + ((Integer)field(hero, "posX") >> 16) + " " + kinds
				+ ((Integer)field(scene, "messageState") == 0 || (Integer)field(scene, "messageIndex") < 0 ? ""
						: " briefing: " + ((String[])field(scene, "messages"))[(Integer)field(scene, "messageIndex")]
								.replace('\n', ' '));
	}

	public String status()
	{
		return "frame " + frame + " screen " + screen() + " draws " + draws;
	}

	/** Runs one command line and returns the status after it. */
	public String command(String line)
	{
		String[] w = line.trim().split("\\s+");
		switch (w[0])
		{
		case "wait": seconds(Double.parseDouble(w[1])); break;
		case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
				Integer.parseInt(w[4])); break;
		case "trackball": trackball(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
		case "key": key(w[1]); break;
		case "text": dialog(line.trim().substring(Math.min(5, line.trim().length()))); break;
		case "cancel": dialog(null); break;
		case "pause": pause(); break;
		case "restart": restart(); break;
		case "network": network(w[1].equals("on")); break;
		case "udid": udid = w[1]; break;
		case "show": return status() + "\n" + show();
		case "state": return status() + "\n  " + state();
		case "files": return status() + "\n" + files();
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
		return status();
	}

	@Test
	public void run() throws Exception
	{
		LobbyServer lobby = null;
		if (Boolean.getBoolean("device.lobby"))
		{
			lobby = new LobbyServer();
			lobby.start(0);
			System.setProperty("lobby.url", lobby.url());
			System.out.println("lobby stand-in at " + lobby.url());
		}
		start();
		System.out.println("start -> " + status() + report());
		String file = System.getProperty("device.commands");
		List<String> lines = file == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(file));
		for (String line : lines)
		{
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			System.out.println(line.trim() + " -> " + command(line) + report());
		}
		if (lobby != null)
		{
			System.out.println("lobby store: " + lobby.users());
			lobby.stop();
		}
	}
}
