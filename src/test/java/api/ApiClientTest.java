package api;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import lobby.LobbyServer;
import mojo.AppHost;
import mojo.Http;
import mojo.net.Request;
import mojo.net.Response;

public class ApiClientTest
{
	/** AppHost takes the udid from the device at start-up; here it is set directly. */
	private static void setUdid(String udid) throws Exception
	{
		Field field = AppHost.class.getDeclaredField("androidId");
		field.setAccessible(true);
		field.set(null, udid);
	}

	/** Runs a request in this thread, as AsyncTask does in its worker and then on the main loop. */
	private static ApiRequest run(ApiRequest request)
	{
		request.doInBackground();
		request.onFinish();
		return request;
	}

	@After
	public void clearUrl()
	{
		System.clearProperty("lobby.url");
	}

	@Test
	public void openSessionSendsASortedSignedForm() throws Exception
	{
		String[] body = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lobby", ex -> {
			body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		System.setProperty("lobby.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/lobby");
		setUdid("0123456789abcdef");
		ApiRequest request = run(new ApiClient("radiant").openSession());
		server.stop(0);
		assertEquals("method=openSession&project=radiant&udid=0123456789abcdef&sig=146bf300f01f8c4b72335a72b01c7ce2", body[0]);
		assertEquals(2, request.getStatus());
	}

	@Test
	public void lobbyRefusesABadSignatureAndServesTheClient() throws Exception
	{
		LobbyServer lobby = new LobbyServer();
		lobby.start(0);
		System.setProperty("lobby.url", lobby.url());
		try {
			Response response = new Response();
			Http.execute(Request.create(lobby.url(), new String[] { "method", "openSession", "project", "radiant", "udid", "x", "sig", "0123" }, 4), response);
			assertEquals(403, response.getCode());

			setUdid("first");
			ApiClient first = new ApiClient("radiant");
			assertEquals("", ((Profile)run(first.openSession()).getResult()).name);
			Profile profile = new Profile();
			profile.name = "Zoë";
			profile.deviceModel = "Pixel";
			assertEquals(0, run(first.updateProfile(profile)).getStatus());
			assertEquals(0, run(first.sendScore(0, 1234)).getStatus());

			setUdid("second");
			ApiClient second = new ApiClient("radiant");
			run(second.openSession());
			assertEquals(2, run(second.updateProfile(profile)).getStatus());
			run(second.sendScore(0, 99));

			Score[] scores = (Score[])run(second.getScores(1, 0, 0)).getResult();
			assertEquals(2, scores.length);
			assertEquals("Zoë", scores[0].user);
			assertEquals(1234, scores[0].value);
			assertEquals(1, scores[1].rank);
			setUdid("first");
			assertEquals("Pixel", ((Profile)run(first.openSession()).getResult()).deviceModel);
		} finally {
			lobby.stop();
		}
	}
}
