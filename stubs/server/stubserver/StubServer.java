// Stand-in for the app's own HTTP server (ConstantsValue.BASE), which can't be had here.
// It runs in-process on 127.0.0.1 (the JDK's com.sun.net.httpserver) and the JVM's http.proxyHost/http.proxyPort
// send the app's requests for ConstantsValue.BASE to it. Its data lives in memory, seeded from seed.json beside
// this file; every answer is the app's envelope {ret, errcode, errmsg, data}, computed from the request and the store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final String PREFIX = "/doctortree-doctor/";
	private static StubServer instance;

	public final JSONObject store;
	/** the store as it was at the start */
	private String seeded;
	/** token -> doctor id */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** uploaded files by the path the server gave them, and the seeds' image paths */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** each image path the seeds name, served as placeholder.png beside the seeds */
	private final Map<String, byte[]> seededImages = new HashMap<String, byte[]>();
	/** requests being answered now */
	public final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	/** every request seen, "METHOD path" */
	public final List<String> log = new ArrayList<String>();
	private final List<Route> routes = new ArrayList<Route>();
	private HttpServer server;

	/** Starts the one server of this JVM (once) and points the JVM's HTTP proxy at it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer(new File("stubs/server"));
				instance.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				instance.server.createContext("/", instance::handle);
				instance.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				instance.server.start();
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", "" + instance.server.getAddress().getPort());
				System.setProperty("http.nonProxyHosts", "");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	/** Seeds the store from seed.json and each seed-*.json in the folder (their lists joined). */
	public StubServer(File folder) throws IOException {
		store = new JSONObject(true);
		File[] seeds = folder.listFiles((dir, name) -> name.matches("seed(-.*)?\\.json"));
		java.util.Arrays.sort(seeds);
		for (File seed : seeds) {
			JSONObject part = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			for (String key : part.keySet()) {
				Object value = part.get(key);
				if (value instanceof JSONArray && store.get(key) instanceof JSONArray) {
					store.getJSONArray(key).addAll((JSONArray) value);
				} else {
					store.put(key, value);
				}
			}
		}
		Endpoints.register(this);
		seeded = store.toJSONString();
		byte[] placeholder = Files.readAllBytes(new File(folder, "placeholder.png").toPath());
		Matcher image = Pattern.compile("[\\w/]+\\.(png|jpg)").matcher(seeded);
		while (image.find()) {
			seededImages.put(image.group(), placeholder);
		}
		files.putAll(seededImages);
	}

	/** Puts the store back as the seeds and the endpoints left it at the start, and forgets tokens and uploads. */
	public synchronized void reset() {
		JSONObject fresh = JSON.parseObject(seeded, Feature.OrderedField);
		store.clear();
		store.putAll(fresh);
		tokens.clear();
		files.clear();
		files.putAll(seededImages);
	}

	/** A failed answer: ret false with the given errmsg. */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public Fail(String msg) {
			this(1, msg);
		}
	}

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Route {
		Pattern pattern;
		boolean open;
		Handler handler;
	}

	/** The request as a handler sees it. */
	public class Req {
		public String method, path;
		public Map<String, String> headers = new HashMap<String, String>();
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
		public List<String> groups = new ArrayList<String>();
		public Map<String, String> responseHeaders = new HashMap<String, String>();
		String doctorId;

		public String group(int i) {
			return groups.get(i);
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The signed-in doctor (the one whose shstoken came with the request). */
		public JSONObject doctor() {
			return byId("doctors", doctorId);
		}

		public String doctorId() {
			return doctorId;
		}
	}

	/** Adds an endpoint; the path template is ConstantsValue's part after BASE_URL, %s and {x} match one segment. */
	public void route(String template, Handler h) {
		add(template, h, false);
	}

	/** An endpoint that needs no shstoken. */
	public void open(String template, Handler h) {
		add(template, h, true);
	}

	private void add(String template, Handler h, boolean open) {
		String t = template.replaceAll("\\?.*$", "");
		StringBuilder re = new StringBuilder();
		Matcher m = Pattern.compile("%s|%d|\\{[^}]*\\}").matcher(t);
		int last = 0;
		while (m.find()) {
			re.append(Pattern.quote(t.substring(last, m.start()))).append("([^/]*?)");
			last = m.end();
		}
		re.append(Pattern.quote(t.substring(last)));
		Route r = new Route();
		r.pattern = Pattern.compile(re.toString());
		r.open = open;
		r.handler = h;
		routes.add(r);
	}

	public JSONArray list(String name) {
		JSONArray a = store.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			store.put(name, a);
		}
		return a;
	}

	public JSONObject byId(String listName, String id) {
		return byKey(listName, "id", id);
	}

	public JSONObject byKey(String listName, String key, String value) {
		for (Object o : list(listName)) {
			JSONObject j = (JSONObject) o;
			if (value != null && value.equals(j.getString(key))) {
				return j;
			}
		}
		return null;
	}

	public String newId(String listName) {
		int max = 0;
		for (Object o : list(listName)) {
			try {
				max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("id")));
			} catch (Exception e) {
				// not a number
			}
		}
		return "" + (max + 1);
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			answer(ex);
		} finally {
			busy.decrementAndGet();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = r.headers.get("content-type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, r);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
		}
		synchronized (log) {
			log.add(r.method + " " + path);
		}
		JSONObject env = new JSONObject(true);
		String text = null;
		byte[] raw = null;
		try {
			if (!path.startsWith(PREFIX)) {
				throw new Fail(404, "no such page");
			}
			r.path = path.substring(PREFIX.length());
			Route found = null;
			for (Route route : routes) {
				Matcher m = route.pattern.matcher(r.path);
				if (m.matches()) {
					found = route;
					for (int i = 1; i <= m.groupCount(); i++) {
						r.groups.add(URLDecoder.decode(m.group(i), "UTF-8"));
					}
					break;
				}
			}
			if (found == null) {
				throw new Fail(404, "no such endpoint: " + r.path);
			}
			r.doctorId = tokens.get(r.headers.get("shstoken") == null ? "" : r.headers.get("shstoken"));
			if (!found.open && r.doctorId == null) {
				throw new Fail(401, "登录已失效，请重新登录");
			}
			Object data;
			synchronized (this) {
				// a token retired by a later sign-in of its doctor gets the bare body "2": signed in elsewhere
				data = !found.open && list("replacedTokens").contains(r.headers.get("shstoken")) ? new Raw("2") : found.handler.handle(r);
			}
			if (data instanceof Raw) {
				raw = ((Raw) data).bytes;
			} else {
				env.put("ret", true);
				env.put("errcode", 0);
				env.put("errmsg", "");
				env.put("data", data == null ? new JSONObject() : data);
				text = env.toJSONString();
			}
		} catch (Fail f) {
			env.put("ret", false);
			env.put("errcode", f.code);
			env.put("errmsg", f.getMessage());
			env.put("data", new JSONObject());
			text = env.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			env.put("ret", false);
			env.put("errcode", 500);
			env.put("errmsg", "服务器错误");
			text = env.toJSONString();
		}
		byte[] out = raw != null ? raw : text.getBytes(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> h : r.responseHeaders.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A body sent as it is, outside the envelope. */
	public static class Raw {
		final byte[] bytes;

		public Raw(String text) {
			this(text.getBytes(StandardCharsets.UTF_8));
		}

		public Raw(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	/** The phone and password of an HTTP Basic Authorization header. */
	public static String[] basicAuth(Req r) {
		String a = r.headers.get("authorization");
		if (a == null || !a.startsWith("Basic ")) {
			return null;
		}
		String s = new String(Base64.getMimeDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
		int i = s.indexOf(':');
		return i < 0 ? null : new String[] { s.substring(0, i), s.substring(i + 1) };
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String type, Req r) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				r.files.put(name.group(1), bytes);
			} else {
				r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
