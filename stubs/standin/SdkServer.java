// Stand-in for the SDK server and the aggregator's server (neither can be had): a small HTTP server on
// 127.0.0.1 that keeps accounts, one-time codes, access tokens, orders and password-reset codes in memory
// and answers the SDK's form posts with JSON, the way the client in WebAPI and LittleApiImp expects.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory account, login, order and report server for one app, started in-process by tests.
 */
public class SdkServer {
	/** One account; a tourist stays "unbound" until bind_username renames it. */
	private static final class Account {
		final String id;
		String username, password, phone = "", resetCode;
		boolean tourist, verified;

		Account(String id, String username, String password, boolean tourist) {
			this.id = id;
			this.username = username;
			this.password = password;
			this.tourist = tourist;
		}
	}

	private final String clientId;
	private final String privateKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> touristsByImei = new HashMap<>();
	private final Map<String, Account> codes = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private int nextId = 10001, nextOrder = 1;
	private boolean showTerms = true, antiOn;
	private String antiMessage = "", floatX, floatY;
	private String latestVersion = "V3.7.4";
	private List<String> latestFiles = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	/** Serves the one app whose client_id (app key) and private key are given. */
	public SdkServer(String clientId, String privateKey) {
		this.clientId = clientId;
		this.privateKey = privateKey;
	}

	/** Binds 127.0.0.1 on a free port and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SdkServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		server.start();
		return server.getAddress().getPort();
	}

	/** The base url the SDK's relative paths are appended to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
		}
	}

	/** Every form received on the path (no leading '/'), in order. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> f : received.getOrDefault(path, Collections.emptyList())) {
			out.add(new LinkedHashMap<>(f));
		}
		return out;
	}

	/** The password-reset code kept for the account (what would be texted or mailed), or null. */
	public synchronized String verifyCode(String username) {
		Account a = accounts.get(username);
		return a == null ? null : a.resetCode;
	}

	public synchronized void setUserAgreement(boolean show) {
		showTerms = show;
	}

	public synchronized void setAntiAddiction(boolean on, String message) {
		antiOn = on;
		antiMessage = message == null ? "" : message;
	}

	public synchronized void setFloatPosition(int x, float y) {
		floatX = String.valueOf(x);
		floatY = String.valueOf(y);
	}

	public synchronized void setLatestVersion(String version, List<String> files) {
		latestVersion = version;
		latestFiles = new ArrayList<>(files);
	}

	/** The bytes a GET of the path (no leading '/') gives, for a url that check_update lists. */
	public synchronized void serveFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** The bytes of a listed url's file, or null. */
	private synchronized byte[] file(String method, String path) {
		return "GET".equals(method) && latestFiles.contains(url() + path) ? files.get(path) : null;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			byte[] bytes = file(ex.getRequestMethod(), path);
			if (bytes == null) {
				Map<String, String> form = new LinkedHashMap<>();
				parse(ex.getRequestURI().getRawQuery(), form);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
				String body = handle(path, form);
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				boolean html = path.equals("usercenter/index") || path.equals("sanjiu/index");
				bytes = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
			}
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			ex.close();
		}
	}

	/** Splits k=v&k=v on '&' then the first '='; values are url-decoded, pieces without '=' are skipped. */
	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String piece : s.split("&")) {
			int eq = piece.indexOf('=');
			if (eq > 0) {
				into.put(piece.substring(0, eq), URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Records the form, then answers; null means 404. */
	private synchronized String handle(String path, Map<String, String> f) {
		received.computeIfAbsent(path, k -> new ArrayList<>()).add(f);
		switch (path) {
		case "oauth2/register": return register(f);
		case "oauth2/fast_register_v04": return fastRegister(f);
		case "oauth2/bind_username": return bind(f);
		case "oauth2/login": return login(f);
		case "oauth2/token": return token(f);
		case "oauth2/logout": return logout(f);
		case "user/me": return me(f);
		case "user/check_phone": return checkPhone(f);
		case "user/bind_phone": return bindPhone(f);
		case "user/cp_phone": case "user/cp_email": return sendCode(f);
		case "user/ccp_phone": case "user/ccp_email": return resetPassword(f);
		case "user/identity": return identity(f);
		case "user/identity_check": return identityCheck(f);
		case "pay/create_order_new": return createOrder(f);
		case "interface/getTerms": return json("show", showTerms ? "1" : "0");
		case "api/anti_flag": return json("flag", antiOn ? "1" : "0", "msg", antiMessage);
		case "api/float_position": return floatX == null ? "{}" : json("x", floatX, "y", floatY);
		case "sdk/check_update": return checkUpdate(f);
		case "data/heart": case "data/install": case "data/loading": case "data/create_role":
		case "data/role_login": case "data/role_level": case "data/logout": case "data/register":
		case "data/error": return json("ok", "1");
		case "usercenter/index": return userCenterPage(f);
		case "sanjiu/index": return orderPage(f);
		default: return null;
		}
	}

	private String register(Map<String, String> f) {
		if (!signed(f, "channel", "client_id", "imei", "password", "username")) {
			return error("签名错误");
		}
		if (accounts.containsKey(v(f, "username"))) {
			return error("账号已存在");
		}
		Account a = newAccount(v(f, "username"), v(f, "password"), false);
		return json("id", a.id, "username", a.username);
	}

	private String fastRegister(Map<String, String> f) {
		if (!signed(f, "channel", "client_id", "imei")) {
			return error("签名错误");
		}
		Account a = touristsByImei.get(v(f, "imei"));
		String isRegister = "0";
		if (a == null) {
			String name;
			do {
				name = "yk" + digits(8);
			} while (accounts.containsKey(name));
			a = newAccount(name, md5(hex()), true);
			touristsByImei.put(v(f, "imei"), a);
			isRegister = "1";
		}
		return json("id", a.id, "user_id", a.username, "password", a.password, "type", a.tourist ? "1" : "2",
				"is_register", isRegister);
	}

	private String bind(Map<String, String> f) {
		if (!signed(f, "bind_password", "bind_username", "client_id", "username")) {
			return error("签名错误");
		}
		Account a = accounts.get(v(f, "username"));
		if (a == null || !a.tourist) {
			return error("游客账号不存在或已绑定");
		}
		String name = v(f, "bind_username");
		if (accounts.containsKey(name)) {
			return error("账号已存在");
		}
		accounts.remove(a.username);
		a.username = name;
		a.password = v(f, "bind_password");
		a.tourist = false;
		accounts.put(name, a);
		return json("ok", "1");
	}

	private String login(Map<String, String> f) {
		if (!signed(f, "channel", "client_id", "imei", "password", "username")) {
			return error("签名错误");
		}
		Account a = accounts.get(v(f, "username"));
		if (a == null || !a.password.equals(v(f, "password"))) {
			return error("账号或密码错误");
		}
		String code = hex();
		codes.put(code, a);
		return json("code", code);
	}

	private String token(Map<String, String> f) {
		if (!"authorization_code".equals(f.get("grant_type")) || !clientId.equals(f.get("client_id"))
				|| !privateKey.equals(f.get("client_secret"))) {
			return error("应用校验失败");
		}
		Account a = codes.remove(v(f, "code"));
		if (a == null) {
			return error("授权码无效");
		}
		String token = hex();
		tokens.put(token, a);
		return json("access_token", token, "token_type", "bearer");
	}

	private String logout(Map<String, String> f) {
		if (!signed(f, "client_id", "username")) {
			return error("签名错误");
		}
		Account a = accounts.get(v(f, "username"));
		if (a == null) {
			return error("账号不存在");
		}
		tokens.values().removeIf(x -> x == a);
		return json("ok", "1");
	}

	private String me(Map<String, String> f) {
		Account a = user(f);
		return a == null ? error("登录已失效") : json("id", a.id, "name", a.username);
	}

	private String checkPhone(Map<String, String> f) {
		Account a = user(f);
		if (a == null) {
			return error("登录已失效");
		}
		return a.phone.isEmpty() ? json("bind", "0") : json("ok", "1", "phone", a.phone);
	}

	private String bindPhone(Map<String, String> f) {
		Account a = user(f);
		if (a == null) {
			return error("登录已失效");
		}
		a.phone = v(f, "phone");
		return json("ok", "1");
	}

	private String sendCode(Map<String, String> f) {
		Account a = accounts.get(v(f, "username"));
		if (a == null) {
			return error("账号不存在");
		}
		a.resetCode = digits(6);
		return json("ok", "1");
	}

	private String resetPassword(Map<String, String> f) {
		Account a = accounts.get(v(f, "username"));
		if (a == null || a.resetCode == null || !a.resetCode.equals(v(f, "verify"))) {
			return error("验证码错误");
		}
		a.password = v(f, "password");
		a.resetCode = null;
		return json("ok", "1");
	}

	private String identity(Map<String, String> f) {
		Account a = user(f);
		if (a == null) {
			return error("登录已失效");
		}
		if (v(f, "name").isEmpty()) {
			return error("姓名不能为空");
		}
		String id = v(f, "identity");
		LocalDate birth;
		try {
			birth = id.length() == 18 ? LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
		} catch (DateTimeParseException e) {
			birth = null;
		}
		LocalDate today = LocalDate.now();
		if (birth == null || birth.isAfter(today)) {
			return error("身份证号码有误");
		}
		a.verified = true;
		if (Period.between(birth, today).getYears() >= 18) {
			return json("ok", "1", "flag", true);
		}
		return json("ok", "1", "flag", false, "msg", "根据国家防沉迷规定，未成年人仅可在规定时间内进行游戏");
	}

	private String identityCheck(Map<String, String> f) {
		Account a = user(f);
		return a == null ? error("登录已失效") : json("ok", "1", "verified", a.verified ? "1" : "0");
	}

	private String createOrder(Map<String, String> f) {
		List<String> keys = new ArrayList<>(Arrays.asList("access_token", "account", "app_name", "app_order_id",
				"channel", "client_id", "extend", "extra", "gateway", "order_type", "product_id", "product_name", "user_id"));
		if (v(f, "extend").isEmpty()) {
			keys.remove("extend");
		}
		if (!signed(f, keys.toArray(new String[0]))) {
			return error("签名错误");
		}
		Account a = user(f);
		if (a == null) {
			return error("登录已失效");
		}
		if (!a.id.equals(v(f, "user_id"))) {
			return error("用户不匹配");
		}
		String id = "SO" + nextOrder++;
		Map<String, String> order = new LinkedHashMap<>(f);
		order.put("status", "未支付");
		orders.put(id, order);
		return json("order_id", id);
	}

	private String checkUpdate(Map<String, String> f) {
		if (latestVersion.equals(v(f, "version"))) {
			return json("update", "0");
		}
		return json("update", "1", "version", latestVersion, "files", latestFiles);
	}

	private String userCenterPage(Map<String, String> f) {
		Account a = user(f);
		if (a == null) {
			return page("用户中心", "<p>登录已失效，请重新登录</p>");
		}
		return page("用户中心", "<script>window.onload=function(){window.android.startTitle('{\"title\":\"用户中心\"}');};</script>\n"
				+ "<p>用户名：" + esc(a.username) + "</p>\n"
				+ "<form method=\"post\" action=\"/user/bind_phone\">\n"
				+ "<input type=\"hidden\" name=\"access_token\" value=\"" + esc(v(f, "access_token")) + "\">\n"
				+ "<input type=\"text\" name=\"phone\" value=\"" + esc(a.phone) + "\">\n"
				+ "<button type=\"submit\">绑定手机</button>\n</form>\n"
				+ "<button onclick=\"window.android.startLoginOut('logout')\">退出登录</button>");
	}

	private String orderPage(Map<String, String> f) {
		Map<String, String> o = orders.get(v(f, "orderId"));
		if (o == null) {
			return page("支付", "<p>订单不存在</p>");
		}
		return page("支付", "<p>商品：" + esc(v(o, "product_name")) + "</p>\n<p>金额：" + esc(v(o, "account"))
				+ "</p>\n<p>状态：" + esc(o.get("status")) + "</p>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
				+ body + "\n</body></html>\n";
	}

	private Account user(Map<String, String> f) {
		return tokens.get(v(f, "access_token"));
	}

	private Account newAccount(String name, String password, boolean tourist) {
		Account a = new Account(String.valueOf(nextId++), name, password, tourist);
		accounts.put(name, a);
		return a;
	}

	/** True when client_id is this app's and sign = md5(privateKey + key+value for each key, in the given sorted order). */
	private boolean signed(Map<String, String> f, String... keys) {
		if (!clientId.equals(f.get("client_id"))) {
			return false;
		}
		StringBuilder sb = new StringBuilder(privateKey);
		for (String k : keys) {
			sb.append(k).append(v(f, k));
		}
		return md5(sb.toString()).equals(f.get("sign"));
	}

	private static String v(Map<String, String> f, String key) {
		String s = f.get(key);
		return s == null ? "" : s;
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** A random token of 32 lowercase hex digits. */
	private String hex() {
		return String.format("%032x", new BigInteger(128, random));
	}

	/** Lowercase hex md5 of the UTF-8 bytes, as CommonUtils.md5 makes it. */
	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(String message) {
		return json("error", message);
	}

	/** A JSON object from key, value pairs; values are strings, booleans or lists of strings. */
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':');
			Object val = kv[i + 1];
			if (val instanceof Boolean) {
				sb.append(val);
			} else if (val instanceof List) {
				sb.append('[');
				for (Iterator<?> it = ((List<?>) val).iterator(); it.hasNext();) {
					sb.append(quote(String.valueOf(it.next()))).append(it.hasNext() ? "," : "");
				}
				sb.append(']');
			} else {
				sb.append(quote(String.valueOf(val)));
			}
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
