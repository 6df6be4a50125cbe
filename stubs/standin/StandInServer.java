/*
 * Stand-in for the game's login service (common.Http.URL: op=userop) and for WeChat's OAuth API
 * (Http.GetWxToken, CheckWxToken, RefreshToken, GetWxInfo): one plain HTTP server on loopback that
 * keeps its accounts, texted codes, orders and tokens in memory. Runs and tests start it and call
 * pointHttpAt(), so nothing reaches the real hosts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Each request is parsed by handle, answered by answer under the instance lock, and sent back as
 * JSON. answer routes on the path: the login-service path goes on to userop by its method
 * parameter, and the /sns paths mint and check WeChat-style tokens. The maps and the id counter
 * are shared between the server's handler and the test thread, which reads them through smsCode
 * and orders under the same lock. Every built answer is sent with status 200, and failures are
 * told only by the error fields in the body. Construct the server, then call pointHttpAt before
 * the app sends anything.
 */
public class StandInServer {
	/**
	 * A mobile account has mobile set and username null, a username account the reverse, and a
	 * fast-login guest has neither, which is what bindMobile checks for.
	 */
	private static class Account {
		String mobile, username, password;
	}

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<>(); // userId -> account
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> code
	private final Map<String, String> wxTokens = new HashMap<>(); // access or refresh token -> openid
	/**
	 * Each entry is the whole parsed query of one wxOrder request; its 1-based position names the
	 * prepay id.
	 */
	private final List<Map<String, String>> orders = new ArrayList<>();
	/**
	 * Pre-incremented in add, so the first account gets "10001".
	 */
	private int nextUserId = 10000;

	/** Listens on loopback, on the given port or, with 0, one it picks. */
	public StandInServer(int port) throws IOException {
		// A port of 0 lets the system pick a free port; a backlog of 0 asks for the system
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// One context at "/" catches every path, so all routing happens in answer.
		server.createContext("/", this::handle);
		server.start();
	}

	/** Points every address of common.Http at this server. */
	public void pointHttpAt() {
		// The port is read back from the bound address, so this also works when the constructor
		// was given 0.
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort();
		// Every address ends in "&" or "?", so callers append their parameters directly.
		Http.URL = base + "/loginService/api.php?op=userop&";
		Http.FastLogin = Http.URL + "method=fastLogin&";
		Http.Register = Http.URL + "method=register&";
		Http.Login = Http.URL + "method=login&";
		Http.GetCode = Http.URL + "method=fetchSmsCode&";
		Http.BindMobile = Http.URL + "method=bindMobile&";
		Http.WxOrder = Http.URL + "method=wxOrder&";
		Http.GetWxToken = base + "/sns/oauth2/access_token?";
		Http.RefreshToken = base + "/sns/oauth2/refresh_token?grant_type=refresh_token&";
		Http.CheckWxToken = base + "/sns/auth?";
		Http.GetWxInfo = base + "/sns/userinfo?";
	}

	/** The code last texted to mobile, null when none. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The orders asked for so far, each as its query parameters. */
	public synchronized List<Map<String, String>> orders() {
		// A copy, so a test can iterate it while handler threads go on adding orders; the maps
		// inside are shared, not copied.
		return new ArrayList<>(orders);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// The raw query keeps its percent-encoding, so an encoded "&" or "=" inside a value cannot
		// split a pair; query decodes each value after splitting.
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		try {
			// smsCode and orders read the same state from test threads, so the answer is built
			// under the same lock.
			synchronized (this) {
				answer = answer(exchange.getRequestURI().getPath(), q);
			}
		} catch (JSONException e) {
			// A handler may throw only IOException, so a JSON failure is wrapped and no response
			// is written.
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The exact body length is given, so the reply is not chunked.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "/loginService/api.php":
			return userop(q.getOrDefault("method", ""), q);
		case "/sns/oauth2/access_token":
			String code = q.getOrDefault("code", "");
			// Code "abc" yields openid "o_abc"; the same code again gives the same openid with a
			// fresh token pair.
			return code.isEmpty() ? wxError(40029, "invalid code") : wxTokens("o_" + code);
		case "/sns/oauth2/refresh_token":
			String refreshed = wxTokens.get(q.get("refresh_token"));
			return refreshed == null ? wxError(40030, "invalid refresh_token") : wxTokens(refreshed);
		case "/sns/auth":
			String openid = wxTokens.get(q.get("access_token"));
			// Passes only when the access token is known and was issued for the given openid.
			return openid != null && openid.equals(q.get("openid")) ? wxError(0, "ok")
					: wxError(40001, "invalid credential");
		case "/sns/userinfo":
			String owner = wxTokens.get(q.get("access_token"));
			if (owner == null) {
				return wxError(40001, "invalid credential");
			}
			// Apart from openid, only nickname and unionid vary: owner "o_abc" gives "wx_o_abc"
			// and "u_o_abc".
			return new JSONObject().put("openid", owner).put("nickname", "wx_" + owner).put("sex", 2)
					.put("province", "Jiangsu").put("city", "Nanjing").put("country", "CN")
					.put("headimgurl", "").put("unionid", "u_" + owner);
		default:
			return wxError(404, "no such path " + path);
		}
	}

	/**
	 * Absent mobile, username and password become "", which find never treats as taken.
	 */
	private JSONObject userop(String method, Map<String, String> q) throws JSONException {
		String mobile = q.getOrDefault("mobile", "");
		String username = q.getOrDefault("username", "");
		String password = q.getOrDefault("password", "");
		switch (method) {
		case "register": {
			// Only regType "1" registers by mobile; any other value, or none, registers by
			// username.
			boolean byMobile = "1".equals(q.get("regType"));
			// If no code was texted to this mobile, the stored value is null and every given code
			// is rejected.
			if (byMobile && !q.getOrDefault("code", "").equals(smsCodes.get(mobile))) {
				return error(2, "验证码错误");
			}
			if (find(byMobile ? mobile : username, byMobile) != null) {
				return error(3, byMobile ? "该手机号已注册" : "该用户名已存在");
			}
			Account account = new Account();
			if (byMobile) {
				account.mobile = mobile;
			} else {
				account.username = username;
			}
			account.password = password;
			return ok(add(account));
		}
		case "login": {
			boolean byMobile = "1".equals(q.get("loginType"));
			String userId = find(byMobile ? mobile : username, byMobile);
			if (userId == null || !accounts.get(userId).password.equals(password)) {
				return error(4, "账号或密码错误");
			}
			return ok(userId);
		}
		case "fastLogin": {
			String id = q.getOrDefault("id", "");
			// An unknown or empty id creates a new guest with no name or password; a known id is
			// just echoed back.
			return ok(accounts.containsKey(id) ? id : add(new Account()));
		}
		case "fetchSmsCode": {
			// Six digits with leading zeros, so 42 becomes "000042"; a new fetch replaces the
			// previous code for that mobile.
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			System.out.println("StandInServer: SMS to " + mobile + ": " + code);
			return new JSONObject().put("errorCode", 0).put("errorMessage", "");
		}
		case "bindMobile": {
			// Here the username parameter carries the guest's userId, not a name.
			Account guest = accounts.get(username);
			if (guest == null || guest.mobile != null || guest.username != null) {
				return error(5, "游客账号不存在");
			}
			if (!q.getOrDefault("code", "").equals(smsCodes.get(mobile))) {
				return error(2, "验证码错误");
			}
			if (find(mobile, true) != null) {
				return error(3, "该手机号已注册");
			}
			// The userId stays the same, so after binding, a mobile login with this password
			// returns the guest's id.
			guest.mobile = mobile;
			guest.password = password;
			return ok(username);
		}
		case "wxOrder": {
			orders.add(q);
			// The prepay id follows the list size after adding, so the first order gets
			// "prepay_1".
			JSONObject data = new JSONObject().put("partnerid", "standin").put("prepayid", "prepay_" + orders.size())
					.put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "standin");
			return new JSONObject().put("errorCode", 0).put("errorMessage", "").put("data", data);
		}
		default:
			return error(1, "未知的方法 " + method);
		}
	}

	/**
	 * A linear scan that returns the first userId whose mobile or username, as chosen, equals a
	 * non-empty name.
	 */
	private String find(String name, boolean byMobile) {
		for (Map.Entry<String, Account> entry : accounts.entrySet()) {
			if (!name.isEmpty() && name.equals(byMobile ? entry.getValue().mobile : entry.getValue().username)) {
				return entry.getKey();
			}
		}
		return null;
	}

	private String add(Account account) {
		String userId = String.valueOf(++nextUserId);
		accounts.put(userId, account);
		return userId;
	}

	/**
	 * Tokens are never removed, so earlier pairs stay valid after a refresh; expires_in is only
	 * reported.
	 */
	private JSONObject wxTokens(String openid) throws JSONException {
		String access = "at_" + UUID.randomUUID();
		String refresh = "rt_" + UUID.randomUUID();
		wxTokens.put(access, openid);
		wxTokens.put(refresh, openid);
		return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
				.put("openid", openid).put("scope", "snsapi_userinfo");
	}

	/**
	 * Login-service answers use errorCode and errorMessage, while wxError uses WeChat's errcode
	 * and errmsg.
	 */
	private static JSONObject ok(String userId) throws JSONException {
		return new JSONObject().put("errorCode", 0).put("errorMessage", "")
				.put("data", new JSONObject().put("userId", userId));
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errorCode", code).put("errorMessage", message);
	}

	private static JSONObject wxError(int code, String message) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	/**
	 * Pairs without "=" or with an empty name are dropped, only values are decoded, and the first
	 * value wins: "a=1&a=2&b" gives {a=1}.
	 */
	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}
}
