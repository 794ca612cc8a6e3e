package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import lobby.LobbyServer;
import mojo.Device;
import mojo.ui.Panel;
import mojo.ui.TextLabel;
import mojo.ui.Widget;

/**
 * The online leaderboard through the device, against the lobby stand-in: the first visit with its
 * name and score, switching lists, a name someone else holds, and the ways of being offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class LeaderboardTest
{
	private LobbyServer lobby;
	private Device device = new Device();

	@Before
	public void startLobby() throws Exception
	{
		// Pending and sent scores are static: clear what an earlier test left.
		for (String name : new String[] { "bestScores", "lastScores" })
			Arrays.fill((int[])Device.field(LeaderboardScreen.class, name), 0);
		lobby = new LobbyServer();
		lobby.start(0);
		System.setProperty("lobby.url", lobby.url());
	}

	@After
	public void stopLobby()
	{
		lobby.stop();
		System.clearProperty("lobby.url");
	}

	private static Object get(String name)
	{
		return Device.field(LeaderboardScreen.instance, name);
	}

	/** The texts of the labels on the leaderboard, in order, joined by '|'. */
	private static String labels()
	{
		StringBuilder out = new StringBuilder();
		collect(LeaderboardScreen.instance.stage, out, null);
		return out.toString();
	}

	/** The colour of the first label showing text. */
	private static int color(String text)
	{
		return (Integer)Device.field(collect(LeaderboardScreen.instance.stage, new StringBuilder(), text), "color");
	}

	private static Widget collect(Widget widget, StringBuilder out, String text)
	{
		if (widget instanceof TextLabel)
		{
			Object shown = Device.field(widget, "text");
			out.append('|').append(shown);
			return shown.equals(text) ? widget : null;
		}
		if (widget instanceof Panel)
			for (Object child : (List<?>)Device.field(widget, "children"))
			{
				Widget found = collect((Widget)child, out, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private void boot()
	{
		device.start();
		device.seconds(8);
	}

	/** The dialog on show: its title and message. */
	private static String dialog()
	{
		ShadowAlertDialog shadow = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return shadow.getTitle() + ": " + shadow.getMessage();
	}

	@Test
	public void gameEndNamesTheNewPlayerUploadsTheScoreAndShowsTheList() throws Exception
	{
		boot();
		device.tap(240, 54);
		device.seconds(1);
		device.tap(240, 112); // HARDCORE
		device.seconds(2);
		Field state = GameScene.class.getDeclaredField("state"), score = GameScene.class.getDeclaredField("score");
		state.setAccessible(true);
		score.setAccessible(true);
		state.setInt(GameScene.instance, 10);
		score.setInt(GameScene.instance, 7000);
		device.tap(240, 160);
		while (!get("state").equals(1))
			device.frames(1);
		assertEquals("Connecting", get("statusMessage"));
		assertEquals(true, get("spinning"));
		device.seconds(1);
		// The status on show becomes the dialog's message.
		assertEquals("Edit Name: Connecting", dialog());
		device.dialog("Alice");
		device.seconds(1);
		assertEquals("LeaderboardScreen", device.screen());
		assertEquals(0, get("state"));
		String user = lobby.users().get(0).toString();
		assertTrue(user, user.startsWith("user 1 udid=0123456789abcdef name=Alice model=robolectric system=Android 15"));
		assertTrue(user, user.contains("score mode=2 value=7000"));
		assertTrue(labels(), labels().endsWith("|HARDCORE|DAILY|WEEKLY|ALL TIME|1|Alice|0m ago|7000|Menu|Profile"));
		assertEquals(0xff00ff00, color("Alice"));
		assertEquals(-1, color("HARDCORE"));
		assertEquals(0xffbbbbbb, color("NORMAL"));
		device.tap(22, 310);
		device.seconds(1);
		assertEquals("TitleScreen", device.screen());
	}

	@Test
	public void eachModeAndPeriodFetchesItsList()
	{
		boot();
		device.tap(240, 83);
		device.seconds(1);
		long now = System.currentTimeMillis();
		List<long[]> scores = lobby.users().get(0).scores;
		scores.add(new long[] { 0, 800, now - 3 * 86400000L });
		scores.add(new long[] { 0, 500, now });
		scores.add(new long[] { 2, 900, now - 30 * 86400000L });
		device.dialog("Bob");
		device.seconds(1);
		assertTrue(labels(), labels().contains("|1|Bob|3d 0m ago|800|"));
		device.tap(268, 27); // DAILY
		device.seconds(1);
		assertTrue(labels(), labels().contains("|1|Bob|0m ago|500|"));
		device.tap(165, 27); // HARDCORE
		device.seconds(1);
		assertTrue(labels(), labels().contains("|ALL TIME|Menu|"));
		device.tap(383, 27); // ALL TIME
		device.seconds(1);
		assertTrue(labels(), labels().contains("|1|Bob|30d 0m ago|900|"));
		device.tap(383, 27);
		assertEquals(false, get("spinning"));
		assertEquals(0, get("state"));
		device.tap(95, 27); // NORMAL
		device.seconds(1);
		assertTrue(labels(), labels().contains("|1|Bob|3d 0m ago|800|"));
	}

	@Test
	public void aTakenNameBringsTheDialogBackAndCancelKeepsTheOldName()
	{
		device.udid = "b0b0b0b0b0b0b0b0";
		boot();
		device.tap(240, 83);
		device.seconds(1);
		device.dialog("Bob");
		device.seconds(1);
		device.udid = "0123456789abcdef";
		device.restart();
		device.seconds(8);
		device.tap(240, 83);
		device.seconds(1);
		device.dialog("Bob");
		device.seconds(1);
		assertEquals("Edit Name: Username has already been taken", dialog());
		device.dialog("Alice");
		device.seconds(1);
		assertEquals("[Bob, Alice]", names());
		device.tap(454, 310); // Profile
		assertEquals("Edit Name: ", dialog());
		device.dialog("Bob");
		device.seconds(1);
		assertEquals("Edit Name: Username has already been taken", dialog());
		device.dialog(null);
		assertEquals(0, get("state"));
		assertEquals("Alice", ((api.Profile)get("profile")).name);
		assertEquals("[Bob, Alice]", names());
	}

	private String names()
	{
		List<String> names = new ArrayList<String>();
		for (LobbyServer.User u : lobby.users())
			names.add(u.name);
		return names.toString();
	}

	@Test
	public void offlineDeadServerAndBadReply() throws Exception
	{
		boot();
		device.network(false);
		device.tap(240, 83);
		device.seconds(1);
		assertEquals("|Connection failed|Menu", labels());
		device.tap(22, 310);
		device.seconds(1);
		assertEquals("TitleScreen", device.screen());

		device.network(true);
		ServerSocket closed = new ServerSocket(0);
		String live = lobby.url(), dead = "http://127.0.0.1:" + closed.getLocalPort() + "/lobby";
		closed.close();
		System.setProperty("lobby.url", dead);
		device.tap(240, 83);
		device.seconds(1);
		assertEquals("|Connection failed|Menu", labels());
		device.tap(22, 310);
		device.seconds(1);

		System.setProperty("lobby.url", live);
		device.tap(240, 83);
		device.seconds(1);
		device.dialog("Carol");
		device.seconds(1);
		// Replies with no Content-Type: an empty list, then a garbled one.
		String[] replies = { "[]", "<p>" };
		int[] sent = { 0 };
		HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbled.createContext("/lobby", ex -> {
			byte[] body = replies[sent[0]++].getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		garbled.start();
		System.setProperty("lobby.url", "http://127.0.0.1:" + garbled.getAddress().getPort() + "/lobby");
		device.tap(383, 27); // ALL TIME
		device.seconds(1);
		assertNull(get("statusMessage"));
		assertTrue(labels(), labels().endsWith("|ALL TIME|Menu|Profile"));
		device.tap(268, 27); // DAILY
		device.seconds(1);
		garbled.stop(0);
		assertEquals("Server error", get("statusMessage"));
		System.setProperty("lobby.url", dead);
		device.tap(325, 27); // WEEKLY
		device.seconds(1);
		assertEquals("Connection failed", get("statusMessage"));
		device.tap(22, 310);
		device.seconds(1);
		assertEquals("TitleScreen", device.screen());
	}
}
