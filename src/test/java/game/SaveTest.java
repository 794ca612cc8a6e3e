/*
 * Checks what the game keeps across restarts: the volumes and vibrate toggle, unsent leaderboard
 * scores, and a game in progress per mode. It also checks the byte layouts of the scene and hero
 * records. The life-cycle tests drive Device through start, pause, close and restart and read the
 * files in the app's private directory. The record tests call saveState, loadState and
 * restoreState on objects built by hand. Statics such as the volumes and bestScores outlive an
 * activity, so freshProcess resets them before and after each test.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.flurry.android.FlurryAgent;

import mojo.AppHost;
import mojo.Device;
import mojo.util.DataBuffer;

/**
 * Saved state and the app's life cycle: the records written on pause, read back by a fresh start,
 * and the record formats they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class SaveTest
{
	/** What a fresh process holds in memory; tests before and after in this JVM leave it so. */
	@Before
	@After
	public void freshProcess()
	{
		GameApp.musicVolume = GameApp.soundVolume = 100;
		GameApp.vibrateFlag = 0;
		// AppHost keeps its own volume per channel, 0 for music and 1 for sound, so it is reset
		// apart from the GameApp fields.
		AppHost.setVolume(0, 100);
		AppHost.setVolume(1, 100);
		// Filled in place rather than replaced, because other code holds this array, as the test's
		// pending alias shows.
		Arrays.fill((int[])Device.field(LeaderboardScreen.class, "bestScores"), 0);
	}

	@Test
	public void settingsAndPendingScoresKeptOverRestart() throws Exception
	{
		Device device = new Device();
		device.start();
		assertTrue(FlurryAgent.isSessionActive());
		device.seconds(8);
		// With vibrateFlag 0 the phone vibrates. After a restart with flag 1 saved, the same call
		// no longer vibrates.
		GameUtil.vibrate(100);
		assertTrue(vibrator().isVibrating());
		// What the Options sliders and toggle do, and a score left to upload.
		GameApp.musicVolume = 30;
		AppHost.setVolume(0, 30);
		GameApp.soundVolume = 70;
		AppHost.setVolume(1, 70);
		GameApp.vibrateFlag = 1;
		int[] pending = (int[])Device.field(LeaderboardScreen.class, "bestScores");
		// The score lands in bestScores[2], which the pending alias reads after the restart.
		LeaderboardScreen.instance.recordScore(2, 987654);
		device.pause();
		// Pause writes files 0, 1 and 2, and file 1 holds just the two volumes.
		assertArrayEquals(new byte[] { 30, 70 }, file("1"));
		assertArrayEquals(new byte[] { 0, 2, 30, 70, 1, 2, 0, 0, 0, 0, 0, 0 }, file("0"));
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 18, 6 }, file("2"));
		device.close();
		assertFalse(FlurryAgent.isSessionActive());

		// Clears the statics as a new process would, so the asserts below can only pass if the
		// records are read back.
		freshProcess();
		device.start();
		assertTrue(FlurryAgent.isSessionActive());
		MediaPlayer music = (MediaPlayer)Device.field(Device.field(mojo.SoundPlayer.class, "current"), "player");
		// The saved music volume reaches the player at start, before the eight-second boot wait.
		assertEquals(0.09f, shadowOf(music).getLeftVolume(), 0.001f);
		device.seconds(8);
		assertEquals(30, GameApp.musicVolume);
		assertEquals(70, GameApp.soundVolume);
		assertEquals(70, AppHost.getVolume(1));
		assertEquals(987654, pending[2]);
		device.seconds(1);
		GameUtil.vibrate(100);
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void gameResumedInItsMode()
	{
		Device device = new Device();
		device.start();
		device.seconds(8);
		startMode(device, 83);
		GameScene scene = GameScene.instance;
		Hero hero = scene.player;
		// Progress as made in the first level, whose briefing is on; the second level's start saves it.
		scene.addScore(1234);
		hero.lives = 2;
		hero.cash = 777;
		hero.applyAction(11);
		set(scene, "levelIndex", 1);
		set(scene, "state", 2);
		device.seconds(1);
		device.tap(450, 305); // skips the briefing
		device.seconds(1);
		device.restart();
		Object boot = Device.field(mojo.MainActivity.engine, "currentScreen");
		// Runs frame by frame until the boot screen's loadStep is 2, so the pause below falls
		// inside boot.
		while ((Integer)Device.field(boot, "loadStep") < 2)
			device.frames(1);
		device.pause(); // the game data is new, the records not read yet
		device.seconds(8);
		startMode(device, 83); // NORMAL resumes
		// The restart builds a new GameScene, so the old reference is replaced.
		assertNotSame(scene, GameScene.instance);
		scene = GameScene.instance;
		hero = scene.player;
		assertEquals(1, Device.field(scene, "levelIndex"));
		assertEquals(1234, Device.field(scene, "score"));
		assertEquals(2, hero.lives);
		assertEquals(777, hero.cash);
		assertArrayEquals(new int[] { 0, 0 }, Arrays.copyOf((int[])Device.field(hero, "indices"), 2));
		device.key("BACK");
		device.seconds(1);
		device.tap(240, 141); // QUIT
		device.seconds(1);
		// scene and hero still name the resumed game's objects, and the asserts show that same
		// scene is reset for the new mode: level 0, score 0, 3 lives, 250 cash.
		startMode(device, 54); // CASUAL has no game in progress
		assertEquals(0, Device.field(scene, "levelIndex"));
		assertEquals(0, Device.field(scene, "score"));
		assertEquals(3, hero.lives);
		assertEquals(250, hero.cash);
	}

	/** Version 1 loads one slot into mode 0; version 2 loads a slot per mode. */
	@Test
	public void sceneRecordVersions()
	{
		GameScene scene = new GameScene();
		DataBuffer[] slots = { new DataBuffer(60), new DataBuffer(60), new DataBuffer(60) };
		set(scene, "saveSlots", slots);
		// Version 1: every byte after the version byte becomes slot 0.
		scene.loadState(buffer(new byte[] { 1, 7, 8, 9 }));
		assertArrayEquals(new byte[] { 7, 8, 9 }, slots[0].toByteArray());
		// Version 2: each slot is a two-byte length followed by its bytes, here 0 1 then 5, then 0
		// 0 for the empty slot, then 0 2 then 6 7.
		scene.loadState(buffer(new byte[] { 2, 0, 1, 5, 0, 0, 0, 2, 6, 7 }));
		assertArrayEquals(new byte[] { 5 }, slots[0].toByteArray());
		assertEquals(0, slots[1].size());
		assertArrayEquals(new byte[] { 6, 7 }, slots[2].toByteArray());
		DataBuffer out = new DataBuffer();
		scene.saveState(out);
		// Saving writes version 2 and reproduces that input byte for byte.
		assertArrayEquals(new byte[] { 2, 0, 1, 5, 0, 0, 0, 2, 6, 7 }, out.toByteArray());
	}

	/** Lives, cash, weapon and weapon levels come back; health, power and shots start afresh. */
	@Test
	public void heroRecordRoundTrip()
	{
		GameScene.instance = new GameScene();
		Hero hero = new Hero();
		Weapon[][] frames = { { new Weapon(), new Weapon() }, { new Weapon() } };
		set(hero, "frames", frames);
		set(hero, "indices", new int[] { 1, 0 });
		set(hero, "maxHealth", 90);
		set(hero, "baseJumps", 3);
		set(hero, "health", 40);
		set(hero, "power", 5);
		set(hero, "frameCounter", 7);
		set(hero, "lastIndex", 1);
		hero.lives = 4;
		hero.cash = 1500;
		DataBuffer out = new DataBuffer();
		hero.saveState(out);
		assertArrayEquals(new byte[] { 4, 40, 5, 0, 7, 0, 0, 5, (byte)0xdc, 1, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0 },
				out.toByteArray());
		hero.lives = 1;
		hero.cash = 0;
		set(hero, "indices", new int[] { -1, -1 });
		Hero.bonus = 0;
		// Rewinds the same buffer so restoreState reads what saveState wrote.
		out.seek(0);
		hero.restoreState(out);
		assertEquals(4, hero.lives);
		assertEquals(1500, hero.cash);
		assertArrayEquals(new int[] { 1, 0 }, (int[])Device.field(hero, "indices"));
		assertEquals(frames[1][0], Device.field(hero, "currentFrame"));
		// Health is restored to maxHealth 90 rather than the saved 40, power to baseJumps 3 rather
		// than 5, and frameCounter to 0.
		assertEquals(90, Device.field(hero, "health"));
		assertEquals(3, Device.field(hero, "power"));
		assertEquals(0, Device.field(hero, "frameCounter"));
	}

	private static void startMode(Device device, int y)
	{
		device.tap(240, 55); // START
		device.seconds(1);
		device.tap(240, y);
		// Three seconds after the difficulty tap before the caller reads GameScene.instance.
		device.seconds(3);
	}

	private static DataBuffer buffer(byte[] data)
	{
		DataBuffer buffer = new DataBuffer();
		buffer.setData(data, 0, data.length);
		return buffer;
	}

	private static byte[] file(String name) throws Exception
	{
		return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath());
	}

	private static org.robolectric.shadows.ShadowVibrator vibrator()
	{
		return shadowOf((Vibrator)RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
	}

	private static void set(Object target, String name, Object value)
	{
		try
		{
			// A Class target means a static field, so Field.set gets null as its object.
			java.lang.reflect.Field f = (target instanceof Class ? (Class<?>)target : target.getClass())
					.getDeclaredField(name);
			f.setAccessible(true);
			f.set(target instanceof Class ? null : target, value);
		}
		catch (ReflectiveOperationException e)
		{
			// Wraps reflective failures so callers need not declare checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
