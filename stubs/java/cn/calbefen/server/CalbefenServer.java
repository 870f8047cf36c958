/* Stand-in for the calbefen platform's server: a small HTTP server on the JDK's com.sun.net.httpserver, answering
 * JSON. Quick login (the same device keeps its user id), create order, order error, and Google confirm. */
package cn.calbefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CalbefenServer {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private final HttpServer server;
	private final Map<String, Long> users = new HashMap<String, Long>();
	private final Map<String, String> orders = new HashMap<String, String>(); // order id: state
	private final Map<String, String> errors = new HashMap<String, String>(); // order id: message
	private long lastUserId = 10000;
	private int lastOrder;

	/** Serves at the address of url, such as http://127.0.0.1:18080/. */
	public CalbefenServer(String url) throws IOException {
		final URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String call = exchange.getRequestURI().getPath().substring(uri.getPath().length());
				Map<?, ?> answer = answer(call, MAPPER.readValue(exchange.getRequestBody(), Map.class));
				byte[] body = MAPPER.writeValueAsBytes(answer);
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** "created" or "confirmed"; null for an unknown order. */
	public synchronized String orderState(String orderId) {
		return orders.get(orderId);
	}

	public synchronized String orderError(String orderId) {
		return errors.get(orderId);
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<String, Object> answer(String call, Map<String, Object> params) throws IOException {
		if (call.equals("user/quickLogin")) {
			String device = (String) params.get("deviceId");
			if (!users.containsKey(device)) {
				users.put(device, ++lastUserId);
			}
			return result(true, users.get(device), null);
		} else if (call.equals("order/create")) {
			if (params.get("amount") == null || params.get("payChannel") == null) {
				return result(false, null, "amount and payChannel are required");
			}
			String orderId = "CB" + (++lastOrder);
			params.put("orderId", orderId);
			orders.put(orderId, "created");
			return result(true, params, null);
		} else if (call.equals("order/error")) {
			errors.put((String) params.get("orderId"), (String) params.get("msg"));
			return result(true, null, null);
		} else if (call.equals("order/googleConfirm")) {
			Object orderId = MAPPER.readValue((String) params.get("signedData"), Map.class).get("developerPayload");
			if (!orders.containsKey(orderId)) {
				return result(false, null, "unknown order " + orderId);
			}
			orders.put((String) orderId, "confirmed");
			return result(true, null, null);
		}
		return null;
	}

	private static Map<String, Object> result(boolean success, Object businessResult, String msg) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("success", success);
		result.put("businessResult", businessResult);
		if (msg != null) {
			result.put("errorCode", Collections.singletonMap("msg", msg));
		}
		return result;
	}
}
