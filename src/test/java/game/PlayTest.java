/*
 * Plays whole games through Device, which runs 1/30 s frames, taps, drags and keys on Robolectric,
 * and checks the results by reading GameScene's private fields through reflection. Each test calls
 * begin first, which boots the app, picks a difficulty row and waits for state 5. The until helper
 * then runs frames until a condition holds. Some tests jump ahead by writing scene fields with
 * set. The last test builds missiles, debris and pickups from ObjectFactory prototypes and adds
 * them to the scene by hand.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.media.SoundPool;

import mojo.Device;
import mojo.util.Resources;

/**
 * Plays as a player does: a level from its briefing to the shop, a purchase and the end screen, a
 * game lost in each mode; then the collision and pool rules play rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class PlayTest
{
	/**
	 * Both fields are set by begin, and every test calls it first, so the helpers below assume
	 * neither is null.
	 */
	private Device device;
	private GameScene scene;

	/** Boots, picks START and the difficulty on row y, and waits for the briefing. */
	private void begin(int y)
	{
		device = new Device();
		device.start();
		// Eight seconds lets boot finish before the START tap, and the one-second wait lets the
		// difficulty menu appear before the row tap.
		device.seconds(8);
		device.tap(240, 54);
		device.seconds(1);
		device.tap(240, y);
		// Captured after the difficulty tap; state() and the field reads below all use this
		// reference.
		scene = GameScene.instance;
		until(() -> state() == 5);
	}

	private void until(BooleanSupplier done)
	{
		// Caps the wait at 3000 frames, which is 100 s of game time at 30 frames a second. The
		// assert after it turns a timeout into a test failure.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
			device.frames(1);
		assertTrue(done.getAsBoolean());
	}

	private int state()
	{
		return get(scene, "state");
	}

	private static int get(Object target, String name)
	{
		// Unboxes the field, so a non-Integer field throws ClassCastException and a null one
		// throws NullPointerException.
		return (Integer)Device.field(target, name);
	}

	private static void set(Object target, String name, int value) throws Exception
	{
		// Looks only in the exact class of target, not its superclasses as Device.field does, and
		// setInt needs an int field.
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(target, value);
	}

	private int count(Class<?> type)
	{
		int n = 0;
		// Only listed objects count, and getObjectCount, not the array length, bounds the scan.
		for (int i = 0; i < scene.getObjectCount(); i++)
			if (type.isInstance(scene.getObjects()[i]) && scene.getObjects()[i].isListed())
				n++;
		return n;
	}

	private static GameObject proto(Class<?> type)
	{
		// Takes the first entry of the factory's static table that is of the class; if none is,
		// the test fails with the class as its message.
		for (Object o : (Object[])Device.field(ObjectFactory.class, "types"))
			if (type.isInstance(o))
				return (GameObject)o;
		throw new AssertionError(type);
	}

	/** A shot of the first missile in the table, for side 16 (hero) or 32 (enemy), standing at x, y. */
	private Missile shoot(int type, int x, int y)
	{
		Missile m = (Missile)proto(Missile.class).getChild();
		m.setType(type);
		// The four other launch arguments are zero. The tests rely on the shot meeting whatever
		// stands at x, y on the next frame.
		m.launch(x, y, 0, 0, 0, 0);
		scene.addObject(m);
		return m;
	}

	@Test
	public void levelIsBriefedPlayedAndLeadsToTheShop()
	{
		begin(83);
		until(() -> get(scene, "messageIndex") == 0);
		assertSame(Resources.getImage(7), Device.field(scene, "iconSprite"));
		// A tap soon after a message appears does not advance it: ten frames later the index is
		// still 0. A tap after 30 more frames moves on to message 1.
		device.tap(100, 100);
		device.frames(10);
		assertEquals(0, get(scene, "messageIndex"));
		device.frames(30);
		device.tap(100, 100);
		until(() -> get(scene, "messageIndex") == 1);
		assertSame(Resources.getImage(5), Device.field(scene, "iconSprite"));
		// After this tap the scene reaches state 4, where the hero moves and exactly one
		// DangerWarning is listed.
		device.tap(450, 300);
		until(() -> state() == 4);
		assertEquals(1, count(DangerWarning.class));

		Hero hero = scene.player;
		int x = hero.posX;
		// Every input is checked against the position just before it: the left arrow, the D key, a
		// 100 px rightward drag and a 100 px leftward drag.
		device.key("DPAD_LEFT");
		assertTrue(hero.posX < x);
		x = hero.posX;
		device.key("D");
		assertTrue(hero.posX > x);
		x = hero.posX;
		device.drag(300, 200, 400, 200);
		assertTrue(hero.posX > x);
		x = hero.posX;
		device.drag(180, 200, 80, 200);
		assertTrue(hero.posX < x);

		assertFalse(hero.active);
		until(() -> hero.active);
		until(() -> count(Missile.class) > 0);
		// A one-element array lets the lambda keep the highest floaterCount sampled on any frame
		// on the way to the shop.
		int[] toasts = { 0 };
		until(() -> {
			toasts[0] = Math.max(toasts[0], get(scene, "floaterCount"));
			return device.screen().equals("ShopScreen");
		});
		assertTrue(get(scene, "score") >= 1000 + 3 * 100);
		assertTrue(toasts[0] > 0);
		// levelIndex is already 1 while the shop shows, so the BACK below briefs the level whose
		// Sequencer is levels[1].
		assertEquals(1, get(scene, "levelIndex"));

		device.key("BACK");
		until(() -> state() == 5);
		assertSame(((Sequencer[])Device.field(scene, "levels"))[1], scene.level);
	}

	@Test
	public void shopBuysWhatTheCashCoversThenTheEndScreenRecordsTheScore() throws Exception
	{
		begin(83);
		// As GameScene does once the hero has flown out; no level is left after this shop.
		set(scene, "levelIndex", 2);
		set(scene, "state", 6);
		// ObjectFactory entry 15 is a ShopScreen. It is shown directly here, so its parent is set
		// by hand.
		ShopScreen shop = (ShopScreen)ObjectFactory.getObject(15);
		shop.parent = scene;
		GameApp.instance.showScreen(shop);
		device.seconds(1);
		assertEquals("ShopScreen", device.screen());

		Hero hero = scene.player;
		int[] owned = (int[])Device.field(hero, "indices");
		// Shop rows start at firstRowY and are itemSpacing apart, so row + step taps the second
		// item and row taps the first.
		int row = get(shop, "firstRowY"), step = get(shop, "itemSpacing");
		SoundPool sounds = (SoundPool)Device.field(mojo.SoundEffect.class, "soundPool");
		// Clearing the played list means the sound check below sees only this purchase.
		shadowOf(sounds).clearPlayed();
		device.tap(240, row + step);
		// A row tap followed by a tap at 440,300 buys the item. The second item takes 200 of the
		// 250 cash, leaving 50, and buying the first item next leaves cash at 50.
		device.tap(440, 300);
		assertEquals(250 - 200, hero.cash);
		assertEquals(0, owned[1]);
		assertTrue(shadowOf(sounds).wasResourcePlayed(mojo.app.R.raw.sfx_pickup));
		device.tap(240, row);
		device.tap(440, 300);
		assertEquals(50, hero.cash);
		assertEquals(0, owned[0]);

		// With levelIndex 2 no level follows, so leaving the shop reaches state 10 with one
		// EndBanner.
		device.key("BACK");
		until(() -> state() == 10);
		assertEquals(1, count(EndBanner.class));
		scene.addScore(1234);
		device.tap(240, 160);
		assertEquals(1234, ((int[])Device.field(LeaderboardScreen.class, "bestScores"))[0]);
		device.seconds(1);
		assertEquals("LeaderboardScreen", device.screen());
	}

	@Test
	public void gameLostRetriesInCasualAndEndsInHardcore() throws Exception
	{
		begin(54);
		Hero hero = scene.player;
		// 12 << 16 is 12 px in the 16.16 fixed point of posX (Device.state shifts it right by 16).
		// With one life and health 5, a single enemy shot ends the game: state 8, lives 0.
		hero.lives = 1;
		device.tap(450, 300);
		until(() -> state() == 4);
		set(hero, "health", 5);
		shoot(32, hero.posX, hero.posY - (12 << 16));
		until(() -> state() == 8);
		assertEquals(0, hero.lives);
		assertEquals(1, count(EndBanner.class));
		// In casual the banner tap retries from the first level's briefing, with two lives.
		device.tap(240, 160);
		until(() -> state() == 5);
		assertEquals(2, hero.lives);
		assertEquals(0, get(scene, "levelIndex"));

		// What HARDCORE in the difficulty menu does: faster shots and paths, a life for any hit.
		scene.setMode(2);
		assertEquals(2, Missile.speedScale);
		assertEquals(10, BossSprite.lastSpawnTick);
		until(() -> state() == 5);
		device.tap(450, 300);
		until(() -> state() == 4);
		// One hardcore hit leaves two lives, health at 100 and the hero invulnerable.
		// Invulnerability is cleared below so the next shot can register.
		shoot(32, hero.posX, hero.posY - (12 << 16));
		device.frames(1);
		assertEquals(2, hero.lives);
		assertEquals(100, get(hero, "health"));
		assertTrue(hero.invulnerable);
		hero.lives = 1;
		hero.invulnerable = false;
		shoot(32, hero.posX, hero.posY - (12 << 16));
		until(() -> state() == 8);
		// With the network off, the banner tap ends at TitleScreen rather than LeaderboardScreen.
		device.network(false);
		device.tap(240, 160);
		device.seconds(1);
		assertEquals("TitleScreen", device.screen());
	}

	@Test
	public void collisionsPairByCategoryAndMaskAndPooledPickupsCountOnce() throws Exception
	{
		begin(83);
		device.tap(450, 300);
		until(() -> state() == 4);
		set(scene.level, "deadline", Integer.MAX_VALUE);
		Hero hero = scene.player;

		// A hero shot (16) meets debris (8, mask 16): the debris hears it and takes its damage.
		DebrisSprite rock = (DebrisSprite)proto(DebrisSprite.class).getChild();
		// Positions are 16.16 fixed point, so 100 << 16 is x 100.
		rock.init(100 << 16, 150 << 16, 0, 0, 0);
		scene.addObject(rock);
		int health = get(rock, "health");
		Missile shot = shoot(16, 100 << 16, 150 << 16);
		device.frames(1);
		// The shot costs the rock exactly shot.damage and is unlisted on the same frame.
		assertEquals(health - shot.damage, get(rock, "health"));
		assertFalse(shot.isListed());

		// A pickup (64, mask 0) and a hero shot: neither listens to the other.
		Pickup cash = (Pickup)ObjectFactory.getObject(6).getChild();
		cash.launch(300 << 16, 150 << 16, 0, 0);
		scene.addObject(cash);
		shot = shoot(16, 300 << 16, 150 << 16);
		device.frames(1);
		assertTrue(cash.isListed() && shot.isListed());

		// The hero (1, mask 108) hears an enemy shot (32) and a pickup (64).
		shot = shoot(32, hero.posX, hero.posY - (12 << 16));
		device.frames(1);
		// The hero starts at health 100, so one enemy shot leaves 100 - damage.
		assertEquals(100 - shot.damage, get(hero, "health"));
		int money = hero.cash;
		Pickup pickup = (Pickup)ObjectFactory.getObject(6).getChild();
		pickup.launch(hero.posX, hero.posY - (12 << 16), 0, 0);
		scene.addObject(pickup);
		// pending rises by one on addObject and falls by one when the pickup is collected, which
		// also adds 25 cash and one floater.
		assertEquals(2, get(scene.level, "pending"));
		device.frames(1);
		assertEquals(money + 25, hero.cash);
		assertFalse(pickup.isListed());
		assertEquals(1, get(scene, "floaterCount"));
		assertEquals(1, get(scene.level, "pending"));

		// The pooled pickup comes back without the listener of its last life: counted once.
		Pickup again = (Pickup)ObjectFactory.getObject(6).getChild();
		// getChild hands back the very instance just collected.
		assertSame(pickup, again);
		again.launch(200 << 16, 100 << 16, 0, 0);
		scene.addObject(again);
		// The reused pickup raises pending by one and explode lowers it by one, so it counts only
		// once.
		assertEquals(2, get(scene.level, "pending"));
		again.explode();
		assertEquals(1, get(scene.level, "pending"));
	}
}
