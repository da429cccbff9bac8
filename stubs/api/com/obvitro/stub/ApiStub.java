// The stand-in for the app's REST API server and its image host (test sources): a JDK HttpServer on
// 127.0.0.1 that answers the /v2 calls from its own in-memory store, loaded fresh from stubs/api/data.json,
// and serves images under /thumb/... from stubs/api/img and from uploads. Settings: obvitro.stub.port
// (0 = any free port), obvitro.stub.dir (default stubs/api).
package com.obvitro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiStub {
	private static HttpServer server;
	private static ExecutorService pool;
	private static String base;

	// The store: records keyed by id, and relations as "left right" id pairs
	// (follows: follower followed, likes: user photo, favs: user album, mutes/contributors/invites: user album, blocks: user user).
	static Map<String, Object> data;
	static Map<String, Map<String, Object>> users, photos, albums, missions, news, comments, venues;
	static Set<String> follows, likes, favs, mutes, blocks, contributors, invites;
	static Map<String, String> tokens;
	static Map<String, byte[]> images;
	static int seq;

	// The request being answered; requests are answered one at a time.
	static String method;
	static String[] seg, a = new String[3];
	static Map<String, String> params;
	static Map<String, byte[]> files;
	static Object body;
	static Map<String, Object> me;

	static final class Err extends RuntimeException {
		final int code;

		Err(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts the server once (later calls return the same base URL) and points obvitro.api.url at it. */
	public static synchronized String start() {
		if (server != null) return base;
		Object[] shared = shared();
		if (shared != null) return base = (String) shared[0];
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("obvitro.stub.port", 0)), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "api-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", ApiStub::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("obvitro.api.url", base);
		System.setProperty("obvitro.instagram.url", base + "/instagram");
		System.setProperty("obvitro.maps.url", base); // the country look-up and static maps (Geocoder, DiscoverHeader) stay on this machine
		System.getProperties().put(SHARED, new Object[] {base, (Runnable) ApiStub::reset});
		return base;
	}

	/**
	 * Robolectric loads this class once per sandbox, but there is one server per JVM: the one a sandbox
	 * started is kept here (JDK types only, which all class loaders share), and the others use it.
	 */
	private static final String SHARED = "obvitro.stub.server";

	private static Object[] shared() {
		return (Object[]) System.getProperties().get(SHARED);
	}

	/** Forgets every change and loads the data file again. */
	public static synchronized void reset() {
		if (server == null && base != null && shared() != null) {
			((Runnable) shared()[1]).run();
			return;
		}
		try {
			data = map(Json.parse(new String(Files.readAllBytes(dir().resolve("data.json")), UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = index("users");
		photos = index("photos");
		albums = index("albums");
		missions = index("missions");
		news = index("news");
		comments = index("comments");
		venues = index("venues");
		follows = pairs("follows");
		likes = pairs("likes");
		favs = pairs("favorites");
		contributors = pairs("contributors");
		mutes = new LinkedHashSet<>();
		blocks = new LinkedHashSet<>();
		invites = new LinkedHashSet<>();
		tokens = new HashMap<>();
		for (Map<String, Object> u : users.values()) tokens.put(s(u.get("token")), id(u));
		images = new HashMap<>();
		seq = 1000;
	}

	public static synchronized void stop() {
		if (server == null) return;
		System.getProperties().remove(SHARED);
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** Runs the stand-in by itself: prints the base URL and serves until killed. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println("API stand-in at " + start());
		Thread.currentThread().join();
	}

	static Path dir() {
		return Paths.get(System.getProperty("obvitro.stub.dir", "stubs/api"));
	}

	static Map<String, Map<String, Object>> index(String key) {
		Map<String, Map<String, Object>> m = new LinkedHashMap<>();
		for (Object o : list(data.get(key))) m.put(id(map(o)), map(o));
		return m;
	}

	static Set<String> pairs(String key) {
		Set<String> set = new LinkedHashSet<>();
		for (Object o : list(data.get(key))) set.add(list(o).get(0) + " " + list(o).get(1));
		return set;
	}

	// ---- HTTP ----

	static void handle(HttpExchange x) throws IOException {
		int code = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		synchronized (ApiStub.class) {
			try {
				String path = x.getRequestURI().getPath();
				read(x);
				if (path.startsWith("/thumb/") || path.startsWith("/img/")) {
					out = image(path.substring(path.lastIndexOf('/') + 1));
					type = out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				} else {
					Object r = path.startsWith("/instagram/") ? instagram() : route();
					if (r instanceof String) type = ((String) r).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
					if (r instanceof java.net.URI) { // a redirect
						x.getResponseHeaders().set("Location", r.toString());
						code = 302;
					}
					out = (r instanceof String ? (String) r : r instanceof java.net.URI ? "" : Json.write(r)).getBytes(UTF_8);
				}
			} catch (Err e) {
				code = e.code;
				out = Json.write(obj("message", e.getMessage())).getBytes(UTF_8);
			} catch (RuntimeException e) {
				code = 500;
				out = Json.write(obj("message", String.valueOf(e))).getBytes(UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static void read(HttpExchange x) throws IOException {
		params = new HashMap<>();
		files = new LinkedHashMap<>();
		body = null;
		me = null;
		form(x.getRequestURI().getRawQuery());
		byte[] b = x.getRequestBody().readAllBytes();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
		else if (ct.contains("json") && b.length > 0) body = Json.parse(new String(b, UTF_8));
		else form(new String(b, UTF_8));
		if (body instanceof Map) map(body).forEach((k, v) -> { if (!(v instanceof Map || v instanceof List)) params.putIfAbsent(k, s(v)); });
		method = params.containsKey("forceMethod") ? params.get("forceMethod").toUpperCase() : x.getRequestMethod();
		seg = x.getRequestURI().getPath().replaceAll("/+$", "").split("/");
		if (seg.length < 2 || seg[1].equals("instagram")) return;
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String t = auth != null ? auth.replaceFirst("(?i)^(bearer|oauth)\\s+", "") : params.get("access_token");
		if (t != null && !t.isEmpty()) {
			me = users.get(tokens.get(t));
			if (me == null) throw new Err(401, "Invalid or expired access token");
		}
	}

	static void form(String q) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	static void multipart(byte[] b, String boundary) {
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4).replaceFirst("\r\n$", "");
			Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!n.find()) continue;
			if (f.find()) {
				files.put(n.group(1), val.getBytes(ISO_8859_1));
			} else {
				params.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	static byte[] image(String file) {
		String name = file.replaceFirst("\\.[a-zA-Z]+$", "");
		if (images.containsKey(name)) return images.get(name);
		Path p = dir().resolve("img").resolve(name + ".png");
		try {
			return Files.readAllBytes(Files.exists(p) ? p : dir().resolve("img/default.png"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** True when the request's method is one of methods ("PUT|DELETE") and its path fits the pattern; '*' segments go to a[]. */
	static boolean is(String methods, String pattern) {
		String[] p = pattern.split("/");
		if (!methods.contains(method) || p.length != seg.length) return false;
		for (int i = 0, k = 0; i < p.length; i++) {
			if (p[i].equals("*")) a[k++] = seg[i];
			else if (!p[i].equals(seg[i])) return false;
		}
		return true;
	}

	// ---- the calls ----

	static Object route() {
		// auth
		if (is("POST", "/v2/auth/login")) {
			Map<String, Object> u = byLogin(p("username"));
			if (u == null || !p("password").equals(u.get("password"))) throw new Err(401, "Wrong e-mail, nickname or password");
			return account(u);
		}
		if (is("POST", "/v2/auth/signUp")) return signUp();
		if (is("GET", "/v2/auth/checkEmail")) {
			boolean valid = validEmail(p("email"));
			return obj("valid", valid, "available", valid && byLogin(p("email")) == null, "message", valid ? "" : "Please enter a valid e-mail address");
		}
		if (is("POST", "/v2/auth/requestPassword")) {
			if (byLogin(p("email")) == null) throw new Err(404, "No account uses this e-mail address or nickname");
			return obj("success", true);
		}
		if (is("GET|POST", "/v2/auth/ok")) return account(need());
		if (is("POST", "/v2/auth/webToken")) {
			String t = "web-" + UUID.randomUUID();
			tokens.put(t, id(need()));
			return obj("access_token", t, "token_type", "bearer");
		}
		if (is("POST", "/v2/auth/googleLogin")) return socialLogin("google", need("code"));
		if (is("POST", "/v2/auth/facebookLogin")) return socialLogin("facebook", need("fbUserId"));

		// the current user
		if (is("POST", "/v2/users/me")) return editMe();
		if (is("DELETE", "/v2/users/me")) { // the account, its tokens, photos and relations go
			String id = id(need());
			users.remove(id);
			tokens.values().removeIf(id::equals);
			photos.values().removeIf(ph -> id.equals(ph.get("user")));
			for (Set<String> rel : List.of(follows, likes, favs, mutes, blocks, contributors, invites)) rel.removeIf(pair -> pair.startsWith(id + " ") || pair.endsWith(" " + id));
			return obj("success", true);
		}
		if (is("POST", "/v2/users/me/flags")) {
			Map<String, Object> st = settings(need());
			params.forEach((k, v) -> { if (!k.equals("access_token")) st.put(k, v.equals("1") || v.equals("true")); });
			return obj("settings", st);
		}
		if (is("POST", "/v2/users/me/coverPhoto")) {
			Map<String, Object> ph = get(photos, need("photo_id"), "Photo");
			need().put("coverPhoto", id(ph));
			return obj("user", userJson(me));
		}
		if (is("POST|PUT", "/v2/users/me/profilePicture")) {
			byte[] img = upload();
			String file = "up" + (++seq);
			images.put(file, img);
			need().put("thumb", file);
			return account(me);
		}
		if (is("POST", "/v2/users/me/friends")) {
			need();
			String ids = has("nfcToken") ? p("nfcToken") : need("friend_id");
			for (String uid : ids.split(",")) {
				follow(uid.trim(), true);
				if (has("nfcToken")) follows.add(id(user(uid.trim())) + " " + id(me)); // follow back
			}
			return obj("success", true);
		}
		if (is("PUT|DELETE", "/v2/users/me/friends/*")) return follow(a[0], method.equals("PUT"));
		if (is("PUT|DELETE", "/v2/users/me/blocked/*")) {
			String pair = id(need()) + " " + id(user(a[0]));
			if (method.equals("PUT")) {
				blocks.add(pair);
				follows.remove(pair);
				follows.remove(id(user(a[0])) + " " + id(me));
			} else {
				blocks.remove(pair);
			}
			return obj("user", userJson(user(a[0])));
		}
		if (is("GET", "/v2/users/me/blocked")) return page("users", ids(users, rel(blocks, id(need()), true)), ApiStub::userJson);
		if (is("POST", "/v2/users/me/unlock")) {
			if (need("services").isEmpty()) throw new Err(400, "Choose a service to share on");
			settings(need()).put("filters_unlocked", true);
			return obj("settings", settings(me));
		}
		if (is("GET", "/v2/users/me/facebookPages")) return obj("services", services(need()));
		if (is("POST", "/v2/users/me/facebookPage")) {
			Map<String, Object> fb = map(services(need()).get("facebook"));
			if (fb == null) throw new Err(400, "Facebook is not connected");
			boolean found = false;
			for (Object pg : list(fb.get("managedPages"))) {
				boolean on = id(map(pg)).equals(need("page_id"));
				map(pg).put("posting", on ? 1 : 0);
				found |= on;
			}
			if (!found) throw new Err(404, "Page " + p("page_id") + " not found");
			return obj("services", services(me));
		}
		if (is("POST|PUT", "/v2/users/me/socialMedia/*")) {
			Map<String, Object> sv = obj("status", "active", "id", first("user_id", "id", "fbUserId"), "nickname", first("screen_name", "nickname"),
					"access_token", first("token", "access_token", "fbAccessToken", "code"), "primary", true);
			if (a[0].equals("facebook")) sv.put("managedPages", data.getOrDefault("facebookPages", new ArrayList<>()));
			services(need()).put(a[0], sv);
			return obj("services", services(me));
		}
		if (is("DELETE", "/v2/users/me/socialMedia/*")) {
			services(need()).put(a[0], obj("status", "inactive"));
			return obj("services", services(me));
		}
		if (is("GET", "/v2/users/me/contacts")) {
			String svc = new String[] {"email", "facebook", "twitter"}[Math.max(0, Math.min(2, num("service", 0)))];
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> u : users.values()) {
				boolean match = svc.equals("email") ? p("emails").toLowerCase().contains(s(u.get("email"))) || !has("emails") : services(u).get(svc) instanceof Map && "active".equals(map(services(u).get(svc)).get("status"));
				if (match && u != need()) out.add(u);
			}
			return obj("contacts", map(page("contacts", out, u -> obj("user", userJson(u))).get("contacts")).get("items"));
		}
		if (is("GET", "/v2/users/me/people")) {
			String q = p("query").toLowerCase();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> u : users.values()) {
				boolean near = follows.contains(id(need()) + " " + id(u)) || follows.contains(id(u) + " " + id(me));
				if (u != me && (q.isEmpty() ? near : matches(u, q))) out.add(u);
			}
			return page("people", out, ApiStub::personJson);
		}
		if (is("GET", "/v2/users/me/topics")) return topics(tags(byUser(id(need()))), "");
		if (is("POST", "/v2/users/me/push")) {
			need().put("pushToken", need("token"));
			return obj("success", true);
		}
		if (is("GET", "/v2/users/me/friendsPhotos")) return page("photos", friendsPhotos(), ApiStub::photoJson);
		if (is("GET", "/v2/users/recommended/photos")) {
			List<Map<String, Object>> l = popular();
			l.removeIf(ph -> me != null && ph.get("user").equals(id(me)));
			return page("photos", l, ApiStub::photoJson);
		}
		if (is("PUT|DELETE", "/v2/users/me/likedPhotos/*")) return like(a[0], method.equals("PUT"));
		if (is("PUT|DELETE", "/v2/users/me/favoritedAlbums/*")) {
			String pair = id(need()) + " " + id(get(albums, a[0], "Album"));
			if (method.equals("PUT") && favs.add(pair)) notify(s(albums.get(a[0]).get("user")), "albumFavorite", obj("album", a[0]));
			if (method.equals("DELETE")) favs.remove(pair);
			return obj("album", albumJson(albums.get(a[0])));
		}

		// users
		if (is("GET", "/v2/users") || is("GET", "/v2/users/suggested")) {
			String q = p("q").toLowerCase();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> u : users.values()) {
				boolean suggest = q.isEmpty() && me != null && u != me && !follows.contains(id(me) + " " + id(u)) && !blocks.contains(id(me) + " " + id(u));
				if (suggest || !q.isEmpty() && matches(u, q)) l.add(u);
			}
			l.sort(Comparator.comparingInt(u -> -rel(follows, id(u), false).size()));
			return page("users", l, ApiStub::userJson);
		}
		if (is("GET", "/v2/users/*")) return obj("user", userJson(user(a[0])));
		if (is("GET", "/v2/users/*/photos")) {
			List<Map<String, Object>> l = byUser(id(user(a[0])));
			if (has("marketFilter")) l.removeIf(ph -> !Boolean.TRUE.equals(ph.get("submittedToMarket")));
			return page("photos", l, ApiStub::photoJson);
		}
		if (is("GET", "/v2/users/*/likedPhotos")) return page("photos", ids(photos, rel(likes, id(user(a[0])), true)), ApiStub::photoJson);
		if (is("GET", "/v2/users/*/followers")) return page("users", ids(users, rel(follows, id(user(a[0])), false)), ApiStub::userJson);
		if (is("GET", "/v2/users/*/friends")) return page("users", ids(users, rel(follows, id(user(a[0])), true)), ApiStub::userJson);
		if (is("GET", "/v2/users/*/favoritedAlbums")) return page("albums", ids(albums, rel(favs, id(user(a[0])), true)), ApiStub::albumJson);

		// market
		if (is("POST", "/v2/market/users/*")) {
			Map<String, Object> u = user(a[0]);
			if (u != need()) throw new Err(403, "You can only edit your own seller data");
			Map<String, Object> sd = obj();
			for (String k : "firstName lastName street1 city zip countryIso email".split(" ")) sd.put(k, need(k));
			for (String k : "street2 state birthday".split(" ")) sd.put(k, p(k));
			sd.put("verified", p("email").equalsIgnoreCase(s(u.get("email"))) ? "1" : "0");
			u.put("marketUser", sd);
			settings(u).put("account_market_seller", true);
			return obj("marketUser", sd);
		}
		if (is("GET", "/v2/market/users/*")) return obj("marketUser", user(a[0]).getOrDefault("marketUser", obj("verified", "0")));

		// photos
		if (is("POST", "/v2/photos")) return upload(need());
		if (is("GET", "/v2/photos/popular")) return page("photos", popular(), ApiStub::photoJson);
		if (is("GET", "/v2/photos/nearby")) return page("photos", near(new ArrayList<>(photos.values())), ApiStub::photoJson);
		if (is("GET", "/v2/photos/filenames")) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> ph : byUser(id(need()))) if (ph.get("originalFilename") != null) l.add(obj("id", id(ph), "originalFilename", ph.get("originalFilename")));
			return obj("items", l, "total", l.size());
		}
		if (is("GET", "/v2/photos/*")) return obj("photo", photoJson(get(photos, a[0], "Photo")));
		if (is("POST|PUT", "/v2/photos/*")) {
			Map<String, Object> ph = own(a[0]);
			if (params.containsKey("description")) ph.put("description", p("description"));
			if (params.containsKey("albums")) ph.put("albums", new ArrayList<>(List.of(p("albums").isEmpty() ? new String[0] : p("albums").split(","))));
			if (has("blacklisted")) ph.put("blacklisted", p("blacklisted").matches("1|true"));
			return obj("photo", photoJson(ph));
		}
		if (is("DELETE", "/v2/photos/*")) {
			own(a[0]);
			photos.remove(a[0]);
			likes.removeIf(pr -> pr.endsWith(" " + a[0]));
			comments.values().removeIf(c -> a[0].equals(c.get("photo")));
			news.values().removeIf(n -> a[0].equals(n.get("photo")));
			return obj("success", true);
		}
		if (is("GET", "/v2/photos/*/likers")) return page("users", ids(users, rel(likes, id(get(photos, a[0], "Photo")), false)), ApiStub::userJson);
		if (is("PUT|DELETE", "/v2/photos/*/likers")) return like(a[0], method.equals("PUT"));
		if (is("GET", "/v2/photos/*/people")) return page("people", ids(users, strings(get(photos, a[0], "Photo").get("people"))), ApiStub::personJson);
		if (is("GET", "/v2/photos/*/comments")) return page("comments", commentsOf(id(get(photos, a[0], "Photo"))), ApiStub::commentJson);
		if (is("POST", "/v2/photos/*/comments")) return comment(get(photos, a[0], "Photo"));
		if (is("DELETE", "/v2/photos/*/comments/*")) {
			Map<String, Object> c = get(comments, a[1], "Comment");
			if (!c.get("user").equals(id(need())) && !id(me).equals(photos.get(a[0]).get("user"))) throw new Err(403, "You can't delete this comment");
			comments.remove(a[1]);
			return obj("success", true);
		}

		// albums
		if (is("GET", "/v2/albums/*")) return obj("album", albumJson(get(albums, a[0], "Album")));
		if (is("GET", "/v2/albums/*/photos")) {
			List<Map<String, Object>> l = albumPhotos(id(get(albums, a[0], "Album")));
			if (p("sort").equals("top")) l.sort(Comparator.comparingInt(ph -> -rel(likes, id(ph), false).size()));
			if (p("filter").equals("nearby")) l = near(l);
			return page("photos", l, ApiStub::photoJson);
		}
		if (is("GET", "/v2/albums/*/contributors")) return page("users", ids(users, contributorsOf(id(get(albums, a[0], "Album")))), ApiStub::userJson);
		if (is("GET", "/v2/albums/*/favoriters")) return page("users", ids(users, rel(favs, id(get(albums, a[0], "Album")), false)), ApiStub::userJson);
		if (is("POST", "/v2/albums/*/invites")) {
			Map<String, Object> al = get(albums, a[0], "Album");
			need();
			for (String uid : need("user_id").split(",")) {
				invites.add(id(user(uid.trim())) + " " + a[0]);
				notify(id(user(uid.trim())), "albumInvite", obj("album", id(al)));
			}
			return obj("success", true);
		}
		if (is("POST", "/v2/albums/*/invites/accept")) {
			String pair = id(need()) + " " + id(get(albums, a[0], "Album"));
			if (!invites.remove(pair) && !has("fbRequestId")) throw new Err(404, "No invite to this album");
			contributors.add(pair);
			return obj("album", albumJson(albums.get(a[0])));
		}
		if (is("PUT|DELETE", "/v2/albums/*/mute") || is("POST", "/v2/albums/*/mute") || is("POST", "/v2/albums/*/unmute")) {
			String pair = id(need()) + " " + id(get(albums, a[0], "Album"));
			if (method.equals("DELETE") || seg[4].equals("unmute")) mutes.remove(pair);
			else mutes.add(pair);
			return obj("album", albumJson(albums.get(a[0])));
		}

		// missions
		if (is("GET", "/v2/missions")) {
			List<Map<String, Object>> l = new ArrayList<>(missions.values());
			l.sort(Comparator.comparingLong(m -> -num(m.get("deadline"))));
			return page("missions", l, ApiStub::missionJson);
		}
		if (is("GET", "/v2/missions/*")) return obj("mission", missionJson(get(missions, a[0], "Mission")));
		if (is("GET", "/v2/missions/*/photos")) return page("photos", albumPhotos(s(get(missions, a[0], "Mission").get("album"))), ApiStub::photoJson);
		if (is("POST", "/v2/missions/*/photos")) {
			Map<String, Object> m = get(missions, a[0], "Mission");
			if (num(m.get("deadline")) < now()) throw new Err(400, "This mission has ended");
			Map<String, Object> ph = own(need("photo_id"));
			List<Object> al = list(ph.get("albums"));
			if (!al.contains(m.get("album"))) al.add(m.get("album"));
			ph.put("albums", al);
			toMarket(ph);
			return obj("photo", photoJson(ph));
		}

		// news
		if (is("GET", "/v2/news")) {
			List<Map<String, Object>> l = new ArrayList<>();
			int unseen = 0;
			for (Map<String, Object> n : news.values()) {
				if (!id(need()).equals(n.get("to"))) continue;
				l.add(n);
				if (!Boolean.TRUE.equals(n.get("seen"))) unseen++;
			}
			l.sort(Comparator.comparingLong(n -> -num(n.get("updated"))));
			Map<String, Object> r = page("news", l, ApiStub::newsJson);
			map(r.get("news")).put("unseen", unseen);
			return r;
		}
		if (is("POST", "/v2/news/*/read")) {
			Map<String, Object> n = get(news, a[0], "News");
			if (!id(need()).equals(n.get("to"))) throw new Err(404, "News " + a[0] + " not found");
			for (Map<String, Object> o : news.values()) {
				if (o == n || p("include_older").equals("true") && id(me).equals(o.get("to")) && num(o.get("updated")) <= num(n.get("updated"))) o.put("seen", true);
			}
			return obj("success", true);
		}

		// search, discover, cards, feed
		if (is("GET", "/v2/search")) return search();
		if (is("GET", "/v2/discover")) return discover();
		if (is("GET", "/v2/batch") || is("GET", "/v2/feed/batch")) return cards();
		if (is("GET", "/v2/feed")) {
			Map<String, List<Map<String, Object>>> byOwner = new LinkedHashMap<>();
			for (Map<String, Object> ph : friendsPhotos()) byOwner.computeIfAbsent(s(ph.get("user")), k -> new ArrayList<>()).add(ph);
			List<Map<String, Object>> groups = new ArrayList<>();
			byOwner.forEach((uid, l) -> groups.add(obj("id", "feed-" + uid + "-" + l.get(0).get("id"), "user", userJson(users.get(uid)), "photoGroup", obj("sample", some(l, 4), "total", l.size()))));
			return page("feed", groups, g -> g);
		}

		// venues and places
		if (is("POST", "/v2/venues")) {
			need();
			Map<String, Object> v = obj("id", "v" + (++seq), "name", need("name"), "lat", dbl("location[lat]"), "lng", dbl("location[lng]"), "cc", p("cc"), "categoryName", p("category"), "service", has("service") ? p("service") : "obvitro");
			venues.put(id(v), v);
			return obj("venue", venueJson(v));
		}
		if (is("GET", "/v2/venues/suggestions")) {
			String q = p("query").toLowerCase();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> v : venues.values()) if (s(v.get("name")).toLowerCase().contains(q)) l.add(v);
			l.sort(Comparator.comparingDouble(v -> dist(v, dbl("lat"), dbl("lng"))));
			Map<String, Object> city = nearestCity(dbl("lat"), dbl("lng"));
			return obj("suggestions", obj("city", city == null ? null : albumJson(city), "venues", render(l, ApiStub::venueJson), "query", obj("query", p("query"), "lat", dbl("lat"), "lng", dbl("lng"))));
		}
		if (is("GET", "/v2/geo/cityCountry")) {
			Map<String, Object> city = nearestCity(dbl("lat"), dbl("lng"));
			if (city == null) throw new Err(404, "No city near this place");
			Map<String, Object> loc = map(city.get("location"));
			return obj("cc", loc.get("countryCode"), "city", city.get("name"), "country", loc.get("country"));
		}

		// imports, onboarding, topics, keys
		if (is("POST", "/v2/instagram")) return instagramImport();
		if (is("GET", "/v2/onboarding")) return page("collections", new ArrayList<>(index("collections").values()), c -> obj("id", id(c), "name", c.get("name"), "thumbUrl", base + "/thumb/sq/300/" + c.get("thumb")));
		if (is("POST", "/v2/onboarding")) {
			need();
			Map<String, Map<String, Object>> cs = index("collections");
			for (String cid : need("ids").split(",")) for (String uid : strings(get(cs, cid.trim(), "Collection").get("users"))) if (!uid.equals(id(me))) follows.add(id(me) + " " + uid);
			settings(me).put("onboarding_collections", false);
			return obj("success", true);
		}
		if (is("GET", "/v2/topics")) {
			Set<String> all = new LinkedHashSet<>(strings(data.get("topics")));
			all.addAll(tags(new ArrayList<>(photos.values())));
			return topics(all, p("q").toLowerCase());
		}
		if (is("POST", "/v2/services/*/xauth")) { // twitter (2) and tumblr (4) sign-in, outside services: any non-empty name and password pass
			need();
			need("x_auth_password");
			return "oauth_token=xa-" + UUID.randomUUID() + "&oauth_token_secret=xs-" + UUID.randomUUID() + "&user_id=" + a[0] + "-" + need("x_auth_username") + "&screen_name=" + p("x_auth_username");
		}
		if (is("GET", "/v2/services/*/keys")) {
			List<String> k = strings(map(data.get("serviceKeys")).get(a[0]));
			if (k.isEmpty()) throw new Err(404, "No keys for service " + a[0]);
			return obj("secret", k.get(0), "key", k.get(1));
		}
		throw new Err(404, "No such call: " + method + " " + String.join("/", seg));
	}

	// ---- accounts ----

	static Object signUp() {
		String email = free(p("username"), "e-mail"), nick = p("nickname");
		password(p("password"));
		if (nick.isEmpty() && has("generateNickname")) nick = freeNickname(has("fullname") ? p("fullname") : email.substring(0, email.indexOf('@')));
		return newUser(email, p("password"), free(nick, "nickname"), has("fullname") ? p("fullname") : nick, obj());
	}

	static Object socialLogin(String service, String key) {
		for (Map<String, Object> u : users.values()) {
			Map<String, Object> sv = map(services(u).get(service));
			if (sv != null && key.equals(sv.get("id"))) return account(u);
		}
		String nick = freeNickname(service + "user");
		return newUser("", UUID.randomUUID().toString(), nick, nick, obj(service, obj("status", "active", "id", key, "primary", true)));
	}

	static Map<String, Object> newUser(String email, String password, String nick, String fullname, Map<String, Object> services) {
		Map<String, Object> u = obj("id", "u" + (++seq), "email", email, "password", password, "nickname", nick, "fullname", fullname,
				"description", "", "thumb", "avatar", "token", "tok-" + UUID.randomUUID(), "services", services.isEmpty() ? null : services);
		users.put(id(u), u);
		tokens.put(s(u.get("token")), id(u));
		Map<String, Object> r = account(u);
		r.put("isNew", true);
		return r;
	}

	static Object editMe() {
		Map<String, Object> u = need();
		if (has("nickname") && !p("nickname").equals(u.get("nickname"))) u.put("nickname", free(p("nickname"), "nickname"));
		if (has("username") && !p("username").equalsIgnoreCase(s(u.get("email")))) u.put("email", free(p("username"), "e-mail"));
		if (has("password")) u.put("password", password(p("password")));
		if (has("fullname")) u.put("fullname", p("fullname"));
		if (params.containsKey("description")) u.put("description", p("description"));
		return account(u);
	}

	/** A well-formed e-mail address (lower-cased) or nickname that no account uses yet. */
	static String free(String name, String what) {
		if (what.equals("e-mail") ? !validEmail(name) : !name.matches("[A-Za-z0-9_.]{2,30}")) throw new Err(400, "Please enter a valid " + what);
		if (byLogin(name) != null) throw new Err(409, "This " + what + " is already taken");
		return what.equals("e-mail") ? name.toLowerCase() : name;
	}

	static String password(String pw) {
		if (pw.length() < 6) throw new Err(400, "The password must have at least 6 characters");
		return pw;
	}

	static Map<String, Object> account(Map<String, Object> u) {
		String t = s(u.get("token"));
		Map<String, Object> mu = map(u.get("marketUser"));
		return obj("id", id(u), "email", u.get("email"), "access_token", t, "auth", obj("access_token", t, "token_type", "bearer"), "user", userJson(u),
				"settings", settings(u), "services", services(u), "sellerData", obj("verified", mu != null && "1".equals(mu.get("verified")), "email", mu == null ? u.get("email") : mu.get("email")));
	}

	static Map<String, Object> settings(Map<String, Object> u) {
		if (u.get("settings") == null) u.put("settings", new LinkedHashMap<>(map(data.get("defaultSettings"))));
		return map(u.get("settings"));
	}

	static Map<String, Object> services(Map<String, Object> u) {
		if (u.get("services") == null) u.put("services", obj("instagram", obj("show_importer", true)));
		Map<String, Object> services = map(u.get("services")); // every sharing service has an entry; a linked one is "active"
		for (String name : new String[] {"facebook", "twitter", "tumblr", "flickr", "foursquare", "google"}) services.putIfAbsent(name, obj("status", "inactive"));
		return services;
	}

	static Map<String, Object> byLogin(String name) {
		for (Map<String, Object> u : users.values()) if (name.equalsIgnoreCase(s(u.get("email"))) || name.equalsIgnoreCase(s(u.get("nickname")))) return u;
		return null;
	}

	static String freeNickname(String from) {
		String stem = from.toLowerCase().replaceAll("[^a-z0-9]", ""), nick = stem.length() < 2 ? "user" : stem;
		for (int i = 2; byLogin(nick) != null; i++) nick = stem + i;
		return nick;
	}

	static boolean validEmail(String e) {
		return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	// ---- actions ----

	static Object follow(String uid, boolean on) {
		Map<String, Object> u = user(uid);
		if (u == need()) throw new Err(400, "You can't follow yourself");
		String pair = id(me) + " " + id(u);
		if (on && blocks.contains(id(u) + " " + id(me))) throw new Err(403, "You can't follow this user");
		if (on && follows.add(pair)) notify(id(u), "follow", obj());
		if (!on) follows.remove(pair);
		return obj("user", userJson(u));
	}

	static Object like(String pid, boolean on) {
		Map<String, Object> ph = get(photos, pid, "Photo");
		String pair = id(need()) + " " + pid;
		if (on && likes.add(pair)) notify(s(ph.get("user")), "like", obj("photo", pid, "album", has("albumId") ? p("albumId") : null));
		if (!on) likes.remove(pair);
		return obj("photo", photoJson(ph));
	}

	static Object comment(Map<String, Object> ph) {
		String text = need("message");
		Map<String, Object> c = obj("id", "c" + (++seq), "photo", id(ph), "user", id(need()), "message", text, "updated", now());
		comments.put(id(c), c);
		notify(s(ph.get("user")), "comment", obj("photo", id(ph), "comment", id(c)));
		for (Map<String, Object> u : mentioned(text)) if (!u.get("id").equals(ph.get("user"))) notify(id(u), "commentMention", obj("photo", id(ph), "comment", id(c)));
		return obj("comment", commentJson(c));
	}

	static void notify(String to, String type, Map<String, Object> about) {
		if (to.isEmpty() || me == null || to.equals(id(me))) return;
		Map<String, Object> n = obj("id", "n" + (++seq), "to", to, "newsType", type, "user", id(me), "seen", false, "updated", now());
		about.forEach((k, v) -> { if (v != null) n.put(k, v); });
		news.put(id(n), n);
	}

	static byte[] upload() {
		for (byte[] f : files.values()) if (f.length > 0) return f;
		throw new Err(400, "No image in the upload");
	}

	static Object upload(Map<String, Object> u) {
		byte[] img = upload();
		String file = "up" + (++seq);
		images.put(file, img);
		int w = 0, h = 0;
		try {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
			if (bi == null) throw new Err(400, "The upload is not an image");
			w = bi.getWidth();
			h = bi.getHeight();
		} catch (IOException e) {
			throw new Err(400, "The upload is not an image");
		}
		Set<Object> al = new LinkedHashSet<>();
		for (String k : new String[] {"albums", "albumId", "album_id"}) for (String x : p(k).split(",")) if (albums.containsKey(x.trim())) al.add(x.trim());
		Matcher chip = Pattern.compile("\\[a:([^\\]]+)]").matcher(p("description")); // the caption's album chips, "[a:Name]"
		while (chip.find()) al.add(id(named(chip.group(1).trim())));
		if (has("city")) al.add(id(album(p("city"), "city", obj("countryCode", p("cc")))));
		Map<String, Object> v = venues.get(p("venueId"));
		if (v != null) al.add(id(album(s(v.get("name")), "venue", obj("latitude", v.get("lat"), "longitude", v.get("lng"), "countryCode", v.get("cc"), "venueService", obj("id", id(v))))));
		List<Object> people = new ArrayList<>();
		for (String nick : p("people").split(",")) if (!nick.isBlank() && byLogin(nick.trim().replaceFirst("^@", "")) != null) people.add(id(byLogin(nick.trim().replaceFirst("^@", ""))));
		Map<String, Object> ph = obj("id", "p" + (++seq), "user", id(u), "file", file, "width", w, "height", h, "description", chip.replaceAll("#$1"), "albums", new ArrayList<>(al), "people", people,
				"updated", now(), "originalFilename", first("originalFilename", "original_filename"),
				"openEdit", has("openEdit") ? Json.parse(p("openEdit")) : null);
		photos.put(id(ph), ph);
		if (p("market").matches("1|true")) toMarket(ph);
		for (Object pid : people) notify(s(pid), "taggedPerson", obj("photo", id(ph)));
		return obj("photo", photoJson(ph));
	}

	/** The market accepts a photo submitted to it at once, and tells its owner by a news item that links to the photo's market page. */
	static void toMarket(Map<String, Object> ph) {
		if (Boolean.TRUE.equals(ph.put("submittedToMarket", true))) return;
		String nid = "n" + (++seq);
		news.put(nid, obj("id", nid, "to", ph.get("user"), "newsType", "market", "photo", id(ph), "title", "See it in the market", "body", "Your photo was accepted to the market.",
				"url", base + "/market/photos/" + id(ph), "seen", false, "updated", now()));
	}

	/** The album of the given name, of any type; a new tag album when there is none. */
	static Map<String, Object> named(String name) {
		for (Map<String, Object> al : albums.values()) if (name.equalsIgnoreCase(s(al.get("name")))) return al;
		return album(name, "tag", null);
	}

	/** The album of the given name and type, made when there is none. */
	static Map<String, Object> album(String name, String type, Map<String, Object> location) {
		for (Map<String, Object> al : albums.values()) if (type.equals(al.get("type")) && name.equalsIgnoreCase(s(al.get("name")))) return al;
		Map<String, Object> al = obj("id", "a" + (++seq), "name", name, "type", type, "description", "", "location", location);
		albums.put(id(al), al);
		return al;
	}

	static Object instagramImport() {
		need();
		Map<String, Object> b = map(body == null ? obj("instagram_token", p("instagram_token"), "photos", p("photos")) : body);
		List<Object> media = list(map(data.get("instagram")).get(s(b.get("instagram_token"))));
		if (media.isEmpty()) throw new Err(400, "The Instagram token is not valid");
		List<Map<String, Object>> done = new ArrayList<>();
		for (Object o : media) {
			Map<String, Object> m = map(o);
			if (!"all".equals(b.get("photos")) && !strings(b.get("photos")).contains(id(m))) continue;
			Map<String, Object> ph = obj("id", "p" + (++seq), "user", id(me), "file", m.get("file"), "width", m.get("width"), "height", m.get("height"),
					"description", s(m.get("caption")), "albums", new ArrayList<>(), "people", new ArrayList<>(), "updated", now(), "originalFilename", "instagram-" + id(m));
			photos.put(id(ph), ph);
			done.add(ph);
		}
		String nid = "n" + (++seq); // the server tells its own user (by news, and push) when the import is done
		news.put(nid, obj("id", nid, "to", id(me), "newsType", "instagramImportDone", "itemType", "instagramImporter", "title", "Instagram import done",
				"body", done.size() + " photos imported", "seen", false, "updated", now()));
		return page("photos", done, ApiStub::photoJson);
	}

	/** The Instagram API stand-in: GET /instagram/v1/users/self/media/recent/?access_token=T[&max_id=..][&count=n], and its sign-in
	 *  (a plain stand-in): GET /instagram/oauth/authorize/?redirect_uri=R shows a form, whose POST sends the browser to R#access_token=ig-{username}. */
	static Object instagram() {
		if (String.join("/", seg).equals("/instagram/oauth/authorize")) {
			if (method.equals("GET")) return "<form method=post><input type=hidden name=redirect_uri value=\"" + need("redirect_uri").replace("\"", "&quot;")
					+ "\">Instagram user <input name=username> password <input type=password name=password> <input type=submit value=\"Log in\"></form>";
			// Instagram's real sign-in checks the password. This one only requires that the data
			// file has media for "ig-" plus the username and that the password is not empty.
			if (!map(data.get("instagram")).containsKey("ig-" + need("username")) || need("password").isEmpty()) throw new Err(400, "Wrong Instagram user or password");
			return java.net.URI.create(need("redirect_uri") + "#access_token=ig-" + p("username"));
		}
		if (!String.join("/", seg).equals("/instagram/v1/users/self/media/recent")) throw new Err(404, "No such call");
		List<Object> media = list(map(data.get("instagram")).get(p("access_token")));
		if (media.isEmpty()) throw new Err(400, "The access_token provided is invalid.");
		int from = 0;
		for (int i = 0; i < media.size(); i++) if (id(map(media.get(i))).equals(p("max_id"))) from = i + 1;
		List<Object> out = new ArrayList<>();
		int end = Math.min(media.size(), from + num("count", (int) num(data.get("instagramPageSize"))));
		for (Object o : media.subList(from, end)) {
			Map<String, Object> m = map(o);
			String url = base + "/img/" + m.get("file") + ".png";
			// In Instagram's API each image resolution has its own URL, width and height. Here
			// both entries share one URL, neither has a height, and low_resolution always says 320
			// wide.
			out.add(obj("type", "image", "id", id(m), "caption", obj("text", m.get("caption")),
					"images", obj("low_resolution", obj("width", 320, "url", url), "standard_resolution", obj("width", m.get("width"), "url", url))));
		}
		return obj("meta", obj("code", 200), "data", out, "pagination", end < media.size() ? obj("next_max_id", id(map(media.get(end - 1)))) : obj());
	}

	// ---- queries ----

	static Object search() {
		String q = need("q").toLowerCase();
		List<Map<String, Object>> us = new ArrayList<>(), as = new ArrayList<>();
		for (Map<String, Object> u : users.values()) if (matches(u, q)) us.add(u);
		for (Map<String, Object> al : albums.values()) if (s(al.get("name")).toLowerCase().contains(q)) as.add(al);
		Map<String, Object> r = obj();
		if (!p("includeAlbums").equals("0")) r.putAll(page("albums", as, ApiStub::albumJson));
		if (!p("includeUsers").equals("0")) r.putAll(page("users", us, ApiStub::userJson));
		r.put("totalAlbums", as.size());
		r.put("totalUsers", us.size());
		return r;
	}

	static Object discover() {
		double lat = dbl("lat"), lng = dbl("lng");
		String f = p("filter");
		List<Map<String, Object>> items = new ArrayList<>();
		if (f.isEmpty()) {
			items.add(discoverItem("Popular", "The most liked photos", "popular", null, popular()));
			if (me != null && !friendsPhotos().isEmpty()) items.add(discoverItem("Friends", "New from people you follow", "friends", null, friendsPhotos()));
		}
		for (Map<String, Object> al : albums.values()) {
			List<Map<String, Object>> ps = albumPhotos(id(al));
			if (ps.isEmpty() || f.equals("favorited") && (me == null || !favs.contains(id(me) + " " + id(al)))) continue;
			if (f.equals("nearby") && dist(map(al.get("location")), lat, lng) > 50) continue;
			items.add(discoverItem(s(al.get("name")), s(al.get("type")), "album", al, ps));
		}
		Map<String, Object> r = page("discover", items, x -> x), d = map(r.get("discover")), city = nearestCity(lat, lng);
		if (has("lat")) d.putAll(obj("lat", lat, "lng", lng)); // no position sent: none answered
		d.put("weather", city == null ? null : city.get("weather"));
		if (city != null) {
			List<Map<String, Object>> ps = albumPhotos(id(city));
			int hour = Instant.now().atZone(java.time.ZoneOffset.UTC).getHour();
			d.put("header", obj("venue", city.get("name"), "image_url", ps.isEmpty() ? null : base + "/thumb/w/640/" + ps.get(0).get("file"),
					"greeting", hour < 12 ? "Good morning" : hour < 18 ? "Good afternoon" : "Good evening",
					"city", obj("lat", map(city.get("location")).get("latitude"), "lng", map(city.get("location")).get("longitude"), "name", city.get("name"))));
		}
		return r;
	}

	static Map<String, Object> discoverItem(String title, String subtitle, String type, Map<String, Object> al, List<Map<String, Object>> ps) {
		int likesCount = 0;
		for (Map<String, Object> ph : ps) likesCount += rel(likes, id(ph), false).size();
		return obj("title", title, "subtitle", subtitle, "type", type, "weight", likesCount + ps.size(), "primaryReason", type, "reason", subtitle, "album", al == null ? null : albumJson(al),
				"trendingWeight", likesCount, "nearbyWeight", 0, "photos", obj("items", some(ps, 6), "total", ps.size()));
	}

	static Object cards() {
		String t = Instant.now().toString();
		List<Object> cards = new ArrayList<>();
		List<Map<String, Object>> pop = popular();
		cards.add(card("popular", t, cardItem("Popular now", "The most liked photos", "popular", "photos", some(pop, 6))));
		for (Map<String, Object> m : missions.values()) if (num(m.get("deadline")) > now()) cards.add(card("mission", t, cardItem(s(m.get("title")), s(m.get("partnerName")), "mission", "mission", missionJson(m))));
		for (Map<String, Object> u : users.values()) {
			if (u == me || byUser(id(u)).isEmpty() || me != null && follows.contains(id(me) + " " + id(u))) continue;
			List<Map<String, Object>> ps = byUser(id(u));
			Map<String, Object> item = cardItem(s(u.get("fullname")), "@" + u.get("nickname"), "featuredUser", "user", userJson(u));
			item.put("photos", some(ps, 3));
			cards.add(card("featuredUser", t, item));
		}
		for (Map<String, Object> al : albums.values()) {
			List<Map<String, Object>> ps = albumPhotos(id(al));
			if (ps.isEmpty() || al.get("type").equals("mission")) continue;
			Map<String, Object> item = cardItem(s(al.get("name")), s(al.get("description")), "featuredAlbum", "album", albumJson(al)); // city albums too: the app knows no featuredCity card
			item.put("photos", some(ps, 3));
			cards.add(card("featuredAlbum", t, item));
		}
		for (Object bp : list(data.get("blogPosts"))) cards.add(card("blogPost", t, cardItem(s(map(bp).get("title")), s(map(bp).get("category")), "blogPost", "blogPost", blogJson(map(bp)))));
		if (has("lat")) {
			List<Map<String, Object>> near = near(new ArrayList<>(photos.values()));
			Map<String, Object> item = cardItem("Around you", "", "aroundYou", "photos", some(near, 6));
			item.putAll(obj("lat", p("lat"), "lng", p("lng")));
			cards.add(card("aroundYou", t, item));
		} else {
			cards.add(obj("id", "enableLocation", "type", "enableLocation", "created_at", t, "items", new ArrayList<>()));
		}
		Map<String, Object> batch = obj("id", "batch-" + t.substring(0, 10), "title", "Today", "generated", t, "cards", obj("items", cards, "total", cards.size()));
		return obj("batches", obj("items", List.of(batch), "total", 1));
	}

	static Map<String, Object> card(String type, String t, Map<String, Object> item) {
		return obj("id", type + "-" + item.get("id"), "type", type, "created_at", t, "items", List.of(item));
	}

	static Map<String, Object> cardItem(String title, String subtitle, String type, String key, Object value) {
		Object ref = value instanceof Map ? map(value).get("id") : type;
		return obj("id", ref, "title", title, "subtitle", subtitle, "type", type, key, value);
	}

	static Object topics(Set<String> names, String prefix) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String n : names) if (n.startsWith(prefix)) l.add(obj("name", n));
		return page("topics", l, x -> x);
	}

	static Set<String> tags(List<Map<String, Object>> ps) {
		Set<String> r = new LinkedHashSet<>();
		for (Map<String, Object> ph : ps) {
			Matcher m = Pattern.compile("#(\\w+)").matcher(s(ph.get("description")));
			while (m.find()) r.add(m.group(1).toLowerCase());
		}
		return r;
	}

	static List<Map<String, Object>> byUser(String uid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> ph : photos.values()) if (uid.equals(ph.get("user"))) l.add(ph);
		return newest(l);
	}

	static List<Map<String, Object>> albumPhotos(String aid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> ph : photos.values()) if (list(ph.get("albums")).contains(aid)) l.add(ph);
		return newest(l);
	}

	static List<Map<String, Object>> friendsPhotos() {
		List<Map<String, Object>> l = new ArrayList<>();
		List<String> followed = rel(follows, id(need()), true);
		for (Map<String, Object> ph : photos.values()) if (followed.contains(s(ph.get("user")))) l.add(ph);
		return newest(l);
	}

	static List<Map<String, Object>> popular() {
		List<Map<String, Object>> l = newest(new ArrayList<>(photos.values()));
		l.sort(Comparator.comparingInt(ph -> -rel(likes, id(ph), false).size()));
		return l;
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		l.sort(Comparator.comparingLong(ph -> -num(ph.get("updated"))));
		return l;
	}

	/** The photos within 50 km of the lat/lng parameters, nearest first; a photo's place is its own or its first album's. */
	static List<Map<String, Object>> near(List<Map<String, Object>> l) {
		double lat = dbl("lat"), lng = dbl("lng");
		l.removeIf(ph -> dist(place(ph), lat, lng) > 50);
		l.sort(Comparator.comparingDouble(ph -> dist(place(ph), lat, lng)));
		return l;
	}

	static Map<String, Object> place(Map<String, Object> ph) {
		if (ph.get("lat") != null) return obj("latitude", ph.get("lat"), "longitude", ph.get("lng"));
		for (Object aid : list(ph.get("albums"))) if (albums.get(aid) != null && albums.get(aid).get("location") != null) return map(albums.get(aid).get("location"));
		return null;
	}

	static Map<String, Object> nearestCity(double lat, double lng) {
		Map<String, Object> best = null;
		for (Map<String, Object> al : albums.values()) {
			if (al.get("type").equals("city") && al.get("location") != null && (best == null || dist(map(al.get("location")), lat, lng) < dist(map(best.get("location")), lat, lng))) best = al;
		}
		return best;
	}

	/** Kilometres from a place ({latitude, longitude} or {lat, lng}) to lat/lng; far away when the place is unknown. */
	static double dist(Map<String, Object> at, double lat, double lng) {
		if (at == null) return 1e9;
		double la = dbl(at.getOrDefault("latitude", at.get("lat"))), ln = dbl(at.getOrDefault("longitude", at.get("lng")));
		double x = Math.toRadians(ln - lng) * Math.cos(Math.toRadians((la + lat) / 2)), y = Math.toRadians(la - lat);
		return Math.sqrt(x * x + y * y) * 6371;
	}

	static List<String> contributorsOf(String aid) {
		Set<String> r = new LinkedHashSet<>();
		for (Map<String, Object> ph : albumPhotos(aid)) r.add(s(ph.get("user")));
		r.addAll(rel(contributors, aid, false));
		return new ArrayList<>(r);
	}

	static List<Map<String, Object>> commentsOf(String pid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : comments.values()) if (pid.equals(c.get("photo"))) l.add(c);
		l.sort(Comparator.comparingLong(c -> num(c.get("updated"))));
		java.util.Collections.reverse(l);
		return l;
	}

	static List<Map<String, Object>> mentioned(String text) {
		List<Map<String, Object>> l = new ArrayList<>();
		Matcher m = Pattern.compile("@([A-Za-z0-9_.]+)").matcher(text);
		while (m.find()) if (byLogin(m.group(1)) != null && !l.contains(byLogin(m.group(1)))) l.add(byLogin(m.group(1)));
		return l;
	}

	static boolean matches(Map<String, Object> u, String q) {
		return s(u.get("nickname")).toLowerCase().contains(q) || s(u.get("fullname")).toLowerCase().contains(q);
	}

	/** The other ends of the pairs whose left (or right) end is id. */
	static List<String> rel(Set<String> set, String id, boolean left) {
		List<String> r = new ArrayList<>();
		for (String pair : set) {
			String[] ab = pair.split(" ");
			if (ab[left ? 0 : 1].equals(id)) r.add(ab[left ? 1 : 0]);
		}
		return r;
	}

	// ---- JSON the app reads ----

	static Map<String, Object> userJson(Map<String, Object> u) {
		String id = id(u), v = me == null ? "" : id(me);
		Map<String, Object> cover = photos.get(s(u.get("coverPhoto")));
		return obj("id", id, "nickname", u.get("nickname"), "fullname", u.get("fullname"), "description", s(u.get("description")), "type", "user", "thumbUrl", thumb(u),
				"coverPhoto", cover == null ? null : photoLite(cover), "totalPhotos", byUser(id).size(), "totalFriends", rel(follows, id, true).size(),
				"totalFollowers", rel(follows, id, false).size(), "totalLikedPhotos", rel(likes, id, true).size(), "totalLikedAlbums", rel(favs, id, true).size(),
				"following", follows.contains(v + " " + id), "follower", follows.contains(id + " " + v), "blocked", blocks.contains(v + " " + id), "restricted", false,
				"location", u.get("location"), "marketTotals", marketTotals(byUser(id)));
	}

	static String thumb(Map<String, Object> u) {
		return base + "/thumb/sq/200/" + u.get("thumb");
	}

	static Map<String, Object> personJson(Map<String, Object> u) {
		return obj("id", id(u), "serviceType", "obvitro", "twitter", false, "nickname", u.get("nickname"), "fullname", u.get("fullname"), "thumbUrl", thumb(u));
	}

	static Map<String, Object> photoLite(Map<String, Object> ph) {
		return obj("id", id(ph), "file_id", ph.get("file"), "filename", ph.get("file"), "width", ph.get("width"), "height", ph.get("height"),
				"thumbUrl", base + "/thumb/w/640/" + ph.get("file"), "photoUrl", base + "/img/" + ph.get("file"), "updated", ph.get("updated"));
	}

	static Map<String, Object> photoJson(Map<String, Object> ph) {
		String id = id(ph);
		List<Map<String, Object>> likers = ids(users, rel(likes, id, false)), cs = commentsOf(id);
		Map<String, Object> j = photoLite(ph);
		j.putAll(obj("description", s(ph.get("description")), "user", userJson(users.getOrDefault(s(ph.get("user")), obj("id", ph.get("user")))),
				"liked", me != null && likes.contains(id(me) + " " + id), "totalLikes", likers.size(), "likers", obj("items", render(likers, ApiStub::userJson), "total", likers.size()),
				"totalComments", cs.size(), "comments", obj("items", render(cs, ApiStub::commentJson), "total", cs.size()),
				"people", obj("items", render(ids(users, strings(ph.get("people"))), ApiStub::personJson)),
				"albums", obj("items", render(ids(albums, strings(ph.get("albums"))), ApiStub::albumJson)),
				"blacklisted", Boolean.TRUE.equals(ph.get("blacklisted")), "submittedToMarket", Boolean.TRUE.equals(ph.get("submittedToMarket")), "openEdit", ph.get("openEdit")));
		return j;
	}

	static Map<String, Object> albumJson(Map<String, Object> al) {
		String id = id(al), v = me == null ? "" : id(me);
		List<Map<String, Object>> ps = albumPhotos(id);
		Map<String, Object> owner = users.get(s(al.get("user")));
		return obj("id", id, "name", al.get("name"), "type", al.get("type"), "description", s(al.get("description")), "coverPhoto", ps.isEmpty() ? null : photoLite(ps.get(0)),
				"user", owner == null ? null : userJson(owner), "location", al.get("location"), "favorited", favs.contains(v + " " + id), "muted", mutes.contains(v + " " + id),
				"totalPhotos", ps.size(), "totalContributors", contributorsOf(id).size(), "marketTotals", marketTotals(ps));
	}

	/** The photos submitted to the market, counted by use: a photo with people in it can only be sold for editorial use. */
	static Map<String, Object> marketTotals(List<Map<String, Object>> ps) {
		int commercial = 0, editorial = 0;
		for (Map<String, Object> ph : ps) {
			if (!Boolean.TRUE.equals(ph.get("submittedToMarket"))) continue;
			if (list(ph.get("people")).isEmpty()) commercial++;
			else editorial++;
		}
		return obj("commercial", commercial, "editorial", editorial);
	}

	static Map<String, Object> commentJson(Map<String, Object> c) {
		return obj("id", id(c), "photoId", c.get("photo"), "message", c.get("message"), "extendedMessage", c.get("message"),
				"user", userJson(users.getOrDefault(s(c.get("user")), obj("id", c.get("user")))), "updated", c.get("updated"), "mentionedUsers", render(mentioned(s(c.get("message"))), ApiStub::userJson));
	}

	static Map<String, Object> missionJson(Map<String, Object> m) {
		Map<String, Object> j = new LinkedHashMap<>(m), al = albums.get(s(m.get("album"))), head = photos.get(s(m.get("headerPhoto")));
		j.putAll(obj("headerPhoto", head == null ? null : photoLite(head), "samplePhotos", render(ids(photos, strings(m.get("samplePhotos"))), ApiStub::photoJson),
				"marketPhotos", Boolean.TRUE.equals(m.get("marketPhotos")), "album", al == null ? null : albumJson(al)));
		return j;
	}

	static Map<String, Object> newsJson(Map<String, Object> n) {
		Map<String, Object> j = new LinkedHashMap<>(n), u = users.get(s(n.get("user"))), ph = photos.get(s(n.get("photo"))), al = albums.get(s(n.get("album")));
		Map<String, Object> m = missions.get(s(n.get("mission"))), c = comments.get(s(n.get("comment")));
		j.remove("to");
		j.putAll(obj("user", u == null ? null : userJson(u), "photo", ph == null ? null : photoJson(ph), "album", al == null ? null : albumJson(al),
				"mission", m == null ? null : missionJson(m), "comment", c == null ? null : obj("id", id(c), "message", c.get("message"))));
		return j;
	}

	static Map<String, Object> venueJson(Map<String, Object> v) {
		return obj("id", id(v), "name", v.get("name"), "serviceId", id(v), "venueServiceName", s(v.getOrDefault("service", "obvitro")), "isCity", false,
				"categoryName", s(v.get("categoryName")), "lat", v.get("lat"), "lng", v.get("lng"));
	}

	static Map<String, Object> blogJson(Map<String, Object> bp) {
		Map<String, Object> j = new LinkedHashMap<>(bp);
		j.put("thumbUrl", base + "/thumb/sq/300/" + bp.get("file_id"));
		return j;
	}

	// ---- helpers ----

	static Map<String, Object> page(String key, List<Map<String, Object>> all, Function<Map<String, Object>, Object> r) {
		int off = Math.max(0, num("offset", 0)), lim = num("limit", num("count", 30));
		return obj(key, obj("items", render(all.subList(Math.min(off, all.size()), Math.min(all.size(), off + Math.max(0, lim))), r), "total", all.size()));
	}

	static List<Object> some(List<Map<String, Object>> ps, int n) {
		return render(ps.subList(0, Math.min(n, ps.size())), ApiStub::photoJson);
	}

	static List<Object> render(List<Map<String, Object>> l, Function<Map<String, Object>, Object> r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> o : l) out.add(r.apply(o));
		return out;
	}

	/** The records of the given ids that exist. */
	static List<Map<String, Object>> ids(Map<String, Map<String, Object>> store, List<String> ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String i : ids) if (store.containsKey(i)) l.add(store.get(i));
		return l;
	}

	static Map<String, Object> need() {
		if (me == null) throw new Err(401, "Please log in");
		return me;
	}

	static String need(String key) {
		if (!has(key)) throw new Err(400, "Missing parameter " + key);
		return p(key);
	}

	static Map<String, Object> own(String pid) {
		Map<String, Object> ph = get(photos, pid, "Photo");
		if (!id(need()).equals(ph.get("user"))) throw new Err(403, "This is not your photo");
		return ph;
	}

	static Map<String, Object> user(String idOrNickname) {
		if (idOrNickname.equals("me")) return need();
		Map<String, Object> u = users.containsKey(idOrNickname) ? users.get(idOrNickname) : byLogin(idOrNickname);
		if (u == null || u.get("nickname") == null) throw new Err(404, "User " + idOrNickname + " not found");
		return u;
	}

	static Map<String, Object> get(Map<String, Map<String, Object>> store, String id, String what) {
		Map<String, Object> o = store.get(id);
		if (o == null) throw new Err(404, what + " " + id + " not found");
		return o;
	}

	static String p(String k) {
		String v = params.get(k);
		return v == null ? "" : v.trim();
	}

	static boolean has(String k) {
		return !p(k).isEmpty();
	}

	static String first(String... keys) {
		for (String k : keys) if (has(k)) return p(k);
		return "";
	}

	static int num(String k, int def) {
		try {
			return Integer.parseInt(p(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}

	static double dbl(String k) {
		return dbl((Object) p(k));
	}

	static double dbl(Object o) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static String id(Map<String, Object> o) {
		return s(o.get("id"));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static List<String> strings(Object o) {
		List<String> l = new ArrayList<>();
		for (Object x : list(o)) l.add(s(x));
		return l;
	}
}
