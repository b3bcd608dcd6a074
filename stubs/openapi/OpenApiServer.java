/* Stand-in for the platform's open API server (the game's server), on a free loopback port for tests. */
package openapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenApiServer {

	private static final String KEY = "open-api-stand-in";
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public final Map<String, String> callbackInfos = new ConcurrentHashMap<>();
	public final Map<String, Long> roleTimes = new ConcurrentHashMap<>();
	private final HttpServer server;

	public OpenApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static String uidOf(String sid) {
		return "uc" + md5(sid).substring(0, 12);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new TreeMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		requests.add(path + " " + params);
		String answer = switch (path) {
			case "/saveCallbackInfo.hl" -> {
				callbackInfos.put(params.get("id"), params.get("callbackInfo"));
				yield "ok";
			}
			case "/getsign_uc.hl" -> callbackInfos.containsKey(params.get("callbackInfo")) ? md5(params + KEY) : "";
			case "/validateSid.hl" -> "{\"channelUid\":\"" + uidOf(params.get("sid")) + "\"}";
			case "/getCreateRoleTime.hl" -> String.valueOf(roleTimes.computeIfAbsent(
					params.get("uid") + "/" + params.get("zoneId") + "/" + params.get("roleId"),
					role -> System.currentTimeMillis() / 1000));
			case "/invokeChannelLogin.hl", "/loginCallback.hl" -> "ok";
			default -> null;
		};
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
