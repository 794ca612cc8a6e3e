package api;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mojo.AppHost;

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
}
