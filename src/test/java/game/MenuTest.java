package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import mojo.AppHost;
import mojo.Device;
import mojo.FontRegistry;
import mojo.Rect;
import mojo.app.R;
import mojo.ui.Panel;
import mojo.ui.Widget;

/**
 * The menu jobs through the device: title, difficulty, pause, options, about and cards. Every
 * press is a tap in the middle of the widget the screen shows with that id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class MenuTest
{
	private final Device device = new Device();

	private void boot()
	{
		device.start();
		device.seconds(8);
		assertEquals("TitleScreen", device.screen());
	}

	private static Object get(Object target, String name)
	{
		return Device.field(target, name);
	}

	private static void put(Object target, String name, int value) throws Exception
	{
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(target, value);
	}

	/** The pressable widget with this id on the screen shown. */
	private static Widget find(Widget w, int id)
	{
		if (w.getId() == id && (Boolean)get(w, "focusable"))
			return w;
		Widget found = null;
		if (w instanceof Panel)
			for (Object child : (List<?>)get(w, "children"))
				if (found == null)
					found = find((Widget)child, id);
		return found;
	}

	private Widget widget(int id)
	{
		return find(((Screen)get(GameApp.instance, "currentScreen")).stage, id);
	}

	private int clicks()
	{
		SoundPool pool = (SoundPool)get(mojo.SoundEffect.class, "soundPool");
		return shadowOf(pool).getResourcePlaybacks(R.raw.sfx_click).size();
	}

	/**
	 * Taps the widget, which clicks; with a screen named, checks the fade to it, else waits the
	 * 10 frames before a click can replay.
	 */
	private void press(int id, String to)
	{
		int clicks = clicks();
		String from = device.screen();
		Rect r = widget(id).getBounds();
		device.tap(r.x + r.width / 2, r.y + r.height / 2);
		assertEquals(clicks + 1, clicks());
		if (to != null)
			fadesTo(from, to);
		else
			device.frames(10);
	}

	/** The screen shown fades out, then the next one fades in and takes over. */
	private void fadesTo(String from, String to)
	{
		assertEquals(from + " (fade)", device.screen());
		device.seconds(0.5);
		assertEquals(to + " (fade)", device.screen());
		device.seconds(0.5);
		assertEquals(to, device.screen());
	}

	private void key(String name, String to)
	{
		String from = device.screen();
		device.key(name);
		fadesTo(from, to);
	}

	private static MediaPlayer music()
	{
		Object current = get(mojo.SoundPlayer.class, "current");
		return current == null ? null : (MediaPlayer)get(current, "player");
	}

	/** The intent the last link started. */
	private Intent opened()
	{
		return shadowOf(device.controller.get()).getNextStartedActivity();
	}

	@Test
	public void titleOpensEachScreenWithMusic()
	{
		boot();
		assertTrue(music().isPlaying());
		press(1, "DifficultyMenu");
		key("BACK", "TitleScreen");
		press(3, "OptionsMenu");
		press(1, "TitleScreen");
		press(4, "InfoScreen");
		press(1, "TitleScreen");
		press(5, "ListMenu");
		key("BACK", "TitleScreen");
		press(2, "LeaderboardScreen");
	}

	@Test
	public void difficultyStartsModesAndPauseMenuWorks() throws Exception
	{
		boot();
		GameScene scene = GameScene.instance;
		press(1, "DifficultyMenu");
		press(3, "GameScene");
		assertEquals(1, scene.mode);
		device.seconds(2);
		Object state = get(scene, "state");
		key("BACK", "MainMenu");
		press(1, "GameScene");
		assertEquals(state, get(scene, "state"));
		key("BACK", "MainMenu");
		press(3, "OptionsMenu");
		press(1, "MainMenu");
		press(4, "TitleScreen");
		// The options opened from the title return there, not to the quit game's pause menu.
		press(3, "OptionsMenu");
		press(1, "TitleScreen");

		// NORMAL with progress saved at level 1 and 500 points resumes it; NEW GAME starts over.
		press(1, "DifficultyMenu");
		press(2, "GameScene");
		assertEquals(0, scene.mode);
		put(scene, "levelIndex", 1);
		put(scene, "score", 500);
		java.lang.reflect.Method save = GameScene.class.getDeclaredMethod("saveProgress");
		save.setAccessible(true);
		save.invoke(scene);
		key("BACK", "MainMenu");
		press(4, "TitleScreen");
		press(1, "DifficultyMenu");
		press(2, "GameScene");
		assertEquals(1, get(scene, "levelIndex"));
		assertEquals(500, get(scene, "score"));
		key("BACK", "MainMenu");
		press(2, "GameScene");
		assertEquals(0, get(scene, "levelIndex"));
		assertEquals(0, get(scene, "score"));
		key("BACK", "MainMenu");
		press(4, "TitleScreen");
		press(1, "DifficultyMenu");
		press(4, "GameScene");
		assertEquals(2, scene.mode);
	}

	@Test
	public void optionsSetVolumesAndVibration()
	{
		boot();
		press(3, "OptionsMenu");
		Widget music = widget(4), sound = widget(3);
		// Each row, slider and buttons, lies on the screen.
		assertTrue(widget(7).getBounds().x + widget(7).getBounds().width <= Screen.width);
		// Segments are 16 px wide and 8 apart: a tap in the fifth sets 5.
		Rect r = music.getBounds();
		device.tap(r.x + 4 * 24 + 4, r.y + 4);
		assertEquals(50, AppHost.getVolume(0));
		assertEquals(0.25f, shadowOf(music()).getLeftVolume(), 0.001f);
		device.drag(r.x + 4 * 24 + 4, r.y + 4, r.x + 4, r.y + 4);
		assertEquals(10, AppHost.getVolume(0));
		assertEquals(100, GameApp.musicVolume);
		r = sound.getBounds();
		device.tap(r.x + 2 * 24 + 4, r.y + 4);
		assertEquals(30, GameApp.soundVolume);
		assertEquals(30, AppHost.getVolume(1));
		press(2, null);
		assertEquals(1, GameApp.vibrateFlag);
		// Effects play at the slider's share of full volume.
		List<ShadowSoundPool.Playback> played = shadowOf((SoundPool)get(mojo.SoundEffect.class, "soundPool")).getResourcePlaybacks(R.raw.sfx_click);
		assertEquals(0.3f, played.get(played.size() - 1).leftVolume, 0.001f);
		press(2, null);
		assertEquals(0, GameApp.vibrateFlag);
		device.tap(widget(6).getBounds().x + 4, r.y + 4);
		assertEquals(0, AppHost.getVolume(1));
		device.tap(widget(5).getBounds().x + 4, r.y + 4);
		assertEquals(100, AppHost.getVolume(1));
		assertEquals(100, GameApp.soundVolume);

		// Music at 0 stops the title music on Menu; at the top BACK plays it again.
		device.tap(widget(8).getBounds().x + 4, music.getBounds().y + 4);
		assertEquals(0, AppHost.getVolume(0));
		press(1, "TitleScreen");
		assertEquals(0, GameApp.musicVolume);
		assertTrue(music() == null || !music().isPlaying());
		press(3, "OptionsMenu");
		device.tap(widget(7).getBounds().x + 4, music.getBounds().y + 4);
		key("BACK", "TitleScreen");
		assertEquals(100, GameApp.musicVolume);
		assertTrue(music().isPlaying());
	}

	@Test
	public void aboutAndCardsOpenTheirLinks()
	{
		boot();
		press(4, "InfoScreen");
		InfoScreen info = (InfoScreen)ObjectFactory.getObject(0);
		byte[] styles = (byte[])get(info, "styles");
		int[] colours = { 0xFFDDDDDD, 0xFFFF8000, -1 };
		List<?> rows = (List<?>)get(((List<?>)get(info.stage, "children")).get(0), "children");
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(colours[styles[i]], get(rows.get(i), "color"));
			assertEquals(FontRegistry.getFont(styles[i] == 0 ? 1 : 2), get(rows.get(i), "font"));
		}
		assertTrue(((String)get(rows.get(0), "text")).endsWith(" 2.3.1"));
		assertTrue(((String)get(rows.get(1), "text")).contains("\n"));
		press(2, null);
		Intent intent = opened();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com", intent.getDataString());
		press(1, "TitleScreen");

		press(5, "ListMenu");
		ListMenu cards = ListMenu.instance;
		// 120 px of drag is 0.6 card, and the release snaps to the next card.
		device.drag(300, 150, 180, 150);
		assertEquals(1 << 16, get(cards, "scrollPos"));
		device.seconds(1);
		press(2, null);
		assertEquals("http://example.org", opened().getDataString());
		device.key("DPAD_LEFT");
		assertEquals(0, get(cards, "scrollPos"));
		device.key("DPAD_RIGHT");
		assertEquals(1 << 16, get(cards, "scrollPos"));
		press(1, "TitleScreen");
	}
}
