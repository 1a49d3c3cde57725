/*
 * Stand-in for the food-delivery platform's HTTP server (Handle/*.ashx handlers answering JSON),
 * which cannot be had here. It keeps its state in memory, seeded from stubs/seed.json, and does
 * the work from what it is sent: the area classes (Accounts, Orders, ...) each answer their part.
 * Tests start it in-process on a free port; the README's start runs it for the app.
 */
package com.teltazo.stub;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** One request: its form or query fields and its uploaded files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, Upload> files = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public interface Route {
		JSONObject handle(Req req) throws Exception;
	}

	private static final File DIR = new File(System.getProperty("teltazo.stubs", "stubs"));

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	/** every request received, newest last: path and fields */
	public final List<Req> received = new ArrayList<>();
	/** the platform's data; reset() reloads the seed */
	public JSONObject db;
	/** uploaded and seeded files served under /images/ */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	/** while true every request answers 503, as an unreachable server */
	public volatile boolean down;

	public StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		reset();
		Accounts.register(this);
		Orders.register(this);
		PhoneOrders.register(this);
		Dishes.register(this);
		Shop.register(this);
		Balance.register(this);
		Promotions.register(this);
		Goods.register(this);
	}

	public StubServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port/ */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void reset() throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
		images.clear();
		File[] seeded = new File(DIR, "images").listFiles();
		if (seeded != null) {
			for (File f : seeded) {
				images.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		synchronized (received) {
			received.clear();
		}
		down = false;
	}

	/** A path ("CheckUpdate.aspx") or a handler's method ("Handle/UserHandler.ashx#login"); gives the route it replaces. */
	public Route on(String key, Route route) {
		return routes.put(key, route);
	}

	/** the last request to a path with that "method" field, or null */
	public Req last(String path, String method) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				Req r = received.get(i);
				if (r.path.equals(path) && (method == null || method.equals(r.params.get("method")))) {
					return r;
				}
			}
		}
		return null;
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", "SUCCESS").put("data", data == null ? JSONObject.NULL : data).put("log", "");
	}

	public static JSONObject fail(String log) throws Exception {
		return new JSONObject().put("status", "FAIL").put("data", JSONObject.NULL).put("log", log);
	}

	/** page (from 1) of a list */
	public static JSONArray page(JSONArray all, String pageindex, int size) throws Exception {
		int index = pageindex.isEmpty() ? 1 : Integer.parseInt(pageindex);
		JSONArray out = new JSONArray();
		for (int i = (index - 1) * size; i < all.length() && i < index * size; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** stores an uploaded file and gives the address it is served at */
	public String keep(Upload upload) {
		String name = System.nanoTime() + "_" + upload.filename;
		images.put(name, upload.bytes);
		return base() + "images/" + name;
	}

	public JSONObject store() throws Exception {
		return db.getJSONObject("store");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			if (down) {
				send(ex, 503, "text/plain", "down".getBytes());
				return;
			}
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("images/")) {
				byte[] img = images.get(path.substring("images/".length()));
				send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
				return;
			}
			if (path.startsWith("files/")) {
				File f = new File(DIR, path);
				boolean found = f.isFile() && f.getParentFile().getName().equals("files");
				send(ex, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(f.toPath()) : new byte[0]);
				return;
			}
			Req req = new Req(path);
			parseQuery(req, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parseQuery(req, new String(body, StandardCharsets.UTF_8));
			}
			synchronized (received) {
				received.add(req);
			}
			Route route = routes.get(path + "#" + req.get("method"));
			if (route == null) {
				route = routes.get(path);
			}
			if (route == null) {
				send(ex, 404, "text/plain", ("no handler for " + path + " " + req.get("method")).getBytes());
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = route.handle(req);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseQuery(Req req, String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			req.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(Req req, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				req.files.put(name, new Upload(filename, content));
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return headers.substring(i, headers.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Runs the stand-in on its own: port from the first argument, else 8087. */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087).start();
		System.out.println("stub server at " + server.base());
	}
}
