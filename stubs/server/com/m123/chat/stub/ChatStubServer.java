package com.m123.chat.stub;

import com.m123.chat.stub.StubData.Content;
import com.m123.chat.stub.StubData.Msg;
import com.m123.chat.stub.StubData.Profile;
import com.m123.chat.stub.StubData.Report;
import com.m123.chat.stub.StubData.VoiceAccount;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the chat server (XML over HTTP) and the voice (SIP) provider (plain text under
 * {@code voice/}) the app talks to. One small program on the JDK's HTTP server; every state is
 * kept in memory ({@link StubData}) and every reply is computed from the requests received.
 * <p>
 * Requests: {@code <base URL><function>}, GET or POST form-encoded, session in {@link #SESSION},
 * optional {@code configurationId} everywhere, uploads base64 in {@code fileData}. Replies:
 * {@code <response><errorCode>N</errorCode>payload</response>}; element names: /work/PROTOCOL.md.
 * Error codes: 1001 no or unknown session, 3001 session ended (logout, deleted profile),
 * 2001 missing or bad argument, 2017 invalid text ({@link #invalidText}), 4002 unknown user
 * (or bad password), 4003 a profile picture is already in moderation, 4004 login taken,
 * 4005 unknown message or content, 4006 purchase token already used, 4007 blocked by the recipient.
 * <p>
 * Test API (all methods lock the server):
 * <ul>
 * <li>{@code new ChatStubServer()}, {@link #start(int)} (0 = free loopback port), {@link #getBaseUrl()}
 * (ends with '/'), {@link #getVoiceUrl()} (ends with '/voice/'), {@link #stop()};</li>
 * <li>{@link #register(String, Endpoint)}: add or replace an endpoint (see {@link Call},
 * {@link Xml}, {@link #user}); {@link #invalidText} is the text rule;</li>
 * <li>seed and inspect: {@link #addProfile}, {@link #profile(int)}, {@link #profileByLogin},
 * {@link #login(int)} (a session id), {@link #addBuddy}, {@link #addContent},
 * {@link #addMessage}, {@link #messages()}, {@link #reports()}, {@link #addVoiceAccount},
 * {@link #voiceAccount}, {@link #moderate}, {@link #blockIp}, {@link #loadSeed}.</li>
 * </ul>
 * Run: {@code java com.m123.chat.stub.ChatStubServer [port(8123) [seedFile]]}.
 */
public class ChatStubServer {

	/** Computes one reply: the XML payload (wrapped in the envelope) or, if {@link Call#type} is changed, the whole body. */
	public interface Endpoint {
		Object handle(Call call) throws Exception;
	}

	/** Ends a request with an error code (the reply then carries only the envelope). */
	public static final class Fail extends RuntimeException {
		public final int code;

		public Fail(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	/** Name of the session parameter. */
	public static final String SESSION = "sessionIdentifier";
	public static final int BAD_SESSION = 1001, BAD_ARGUMENT = 2001, INVALID_TEXT = 2017, ENDED_SESSION = 3001,
			UNKNOWN_USER = 4002, IN_MODERATION = 4003, LOGIN_TAKEN = 4004, UNKNOWN_ITEM = 4005, TOKEN_USED = 4006,
			BLOCKED = 4007;
	/** Words that make a text invalid (see {@link #invalidText}). */
	public static final List<String> FORBIDDEN_WORDS = Arrays.asList("forbidden", "insult", "spam");
	private static final String XML = "text/xml; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<Integer, Profile> profiles = new LinkedHashMap<Integer, Profile>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Set<String> endedSessions = new HashSet<String>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final List<Report> reports = new ArrayList<Report>();
	private final Map<String, VoiceAccount> voiceAccounts = new LinkedHashMap<String, VoiceAccount>();
	private final Set<String> usedTokens = new HashSet<String>();
	private final Set<String> blockedIps = new HashSet<String>();
	private int nextProfileId = 1, nextContentId = 1;
	private long nextMessageId = 1, nextVolatileId = 5001;
	/** Seconds after which a pending profile picture is accepted; negative: only {@link #moderate}. */
	public int moderationSeconds = -1;
	private HttpServer http;

	public ChatStubServer() {
		registerProfile();
		registerContacts();
		registerLive();
		registerMessages();
		registerVoice();
		registerProfileEdits();
		registerLauncher();
	}

	public static void main(String[] args) throws Exception {
		ChatStubServer server = new ChatStubServer();
		server.moderationSeconds = 30;
		if (args.length > 1) {
			server.loadSeed(args[1]);
		}
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println("chat stub server on " + server.getBaseUrl() + " (voice provider " + server.getVoiceUrl() + ")");
	}

	// === server ===

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public ChatStubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String getVoiceUrl() {
		return getBaseUrl() + "voice/";
	}

	public synchronized void register(String function, Endpoint endpoint) {
		endpoints.put(function, endpoint);
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		Call c = new Call();
		try {
			Endpoint e;
			synchronized (this) {
				e = endpoints.get(ex.getRequestURI().getPath().substring(1));
			}
			if (e == null) {
				status = 404;
				out = new byte[0];
			} else {
				Object r;
				try {
					c.read(ex);
					synchronized (this) {
						r = e.handle(c);
					}
					if (XML.equals(c.type)) {
						r = "<response><errorCode>0</errorCode>" + r + "</response>";
					}
				} catch (Fail f) {
					c.type = XML;
					r = "<response><errorCode>" + f.code + "</errorCode></response>";
				}
				out = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception x) {
			x.printStackTrace();
			status = 500;
			out = String.valueOf(x).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", c.type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** One received request: its parameters (query and form body), uploaded bytes, reply type. */
	public final class Call {
		public final Map<String, List<String>> params = new HashMap<String, List<String>>();
		/** Uploaded bytes (form field fileData, base64), else null. */
		public byte[] upload;
		public String remoteIp;
		/** Reply content type; an endpoint that changes it returns the whole body (String or byte[]). */
		public String type = XML;

		void read(HttpExchange ex) throws IOException {
			remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
			parse(ex.getRequestURI().getRawQuery());
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
			if (p("fileData") != null) {
				try {
					upload = Base64.getDecoder().decode(p("fileData"));
				} catch (IllegalArgumentException e) {
					throw new Fail(BAD_ARGUMENT);
				}
			}
		}

		private void parse(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				add(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private void add(String k, String v) {
			params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}

		/** First value, null when absent or sent as the literal "null". */
		public String p(String name) {
			List<String> v = params.get(name);
			return v == null || "null".equals(v.get(0)) ? null : v.get(0);
		}

		public List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? Collections.<String>emptyList() : v;
		}

		/** A number argument, def when absent; 2001 when not a number. */
		public long l(String name, long def) {
			String v = p(name);
			try {
				return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail(BAD_ARGUMENT);
			}
		}

		public int i(String name, int def) {
			return (int) l(name, def);
		}

		public boolean b(String name) {
			return "true".equalsIgnoreCase(p(name));
		}

		/** A required argument (2001 when absent or empty). */
		public String req(String name) {
			String v = p(name);
			if (v == null || v.isEmpty()) {
				throw new Fail(BAD_ARGUMENT);
			}
			return v;
		}

		/** The session's profile: 1001 no or unknown session, 3001 ended session. */
		public Profile me() {
			String sid = p(SESSION);
			Integer id = sid == null ? null : sessions.get(sid);
			if (id == null) {
				throw new Fail(sid != null && endedSessions.contains(sid) ? ENDED_SESSION : BAD_SESSION);
			}
			return profiles.get(id);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			throw new Fail(BAD_ARGUMENT);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** Drops a {@code <![CDATA[...]]>} wrapper the app puts around some texts. */
	public static String cdata(String s) {
		if (s != null && s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
			return s.substring(9, s.length() - 3);
		}
		return s;
	}

	/**
	 * The one text rule (descriptions, messages, logins): a text is invalid (2017) when it is blank
	 * (unless blankAllowed) or holds one of {@link #FORBIDDEN_WORDS}, whatever the case.
	 */
	public static boolean invalidText(String text, boolean blankAllowed) {
		if (text == null || text.trim().isEmpty()) {
			return !blankAllowed;
		}
		String low = text.toLowerCase(Locale.ROOT);
		for (String w : FORBIDDEN_WORDS) {
			if (low.contains(w)) {
				return true;
			}
		}
		return false;
	}

	// === XML ===

	/** Builds XML payloads; null values write nothing. */
	public static final class Xml {
		private final StringBuilder sb = new StringBuilder();

		public Xml open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		public Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		public Xml el(String name, Object value) {
			if (value != null) {
				open(name);
				sb.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				close(name);
			}
			return this;
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}

	/**
	 * Writes a user element: the public profile, plus album items (private ones only when
	 * showPrivate) and interests when asked.
	 */
	public void user(Xml x, Profile u, boolean albums, boolean showPrivate, boolean interests) {
		approveIfDue(u);
		x.open("user").el("id", u.id).el("persistentId", u.persistentId()).el("volatileId", u.volatileId)
				.el("nickname", u.nickname).el("sex", u.sex).el("age", u.age).el("country", u.country)
				.el("comment", u.description).el("connected", u.connected).el("latitude", u.latitude)
				.el("longitude", u.longitude).el("lastConnection", u.lastConnection).el("serviceType", u.serviceType)
				.el("height", u.height).el("weight", u.weight).el("datingSex", u.datingSex).el("datingType", u.datingType).el("vip", u.vip);
		if (u.picture != null) {
			content(x, "content", u.picture);
		}
		for (String i : interests ? u.interests : Collections.<String>emptyList()) {
			x.el("interest", i);
		}
		for (Content c : albums ? u.album : Collections.<Content>emptyList()) {
			if (showPrivate || c.albumStatus != 1) {
				content(x, "albumContent", c);
			}
		}
		x.close("user");
	}

	/** Writes a content or albumContent element; its URL is served by content/get. */
	public void content(Xml x, String element, Content c) {
		x.open(element).el("id", c.id).el("type", c.type).el("base", contentBase())
				.el("externalUrl", contentBase() + c.id).el("status", c.albumStatus > 0 ? c.albumStatus : null)
				.close(element);
	}

	private String contentBase() {
		return getBaseUrl() + "content/get?id=";
	}

	private void users(Xml x, String element, Iterable<Integer> ids) {
		x.open(element);
		for (Integer id : ids) {
			Profile p = profiles.get(id);
			if (p != null) {
				user(x, p, false, false, false);
			}
		}
		x.close(element);
	}

	// === profile endpoints ===

	private void registerProfile() {
		register("isipaddressblocked", c -> new Xml().el("value", blockedIps.contains(c.remoteIp)));
		// "DNS" check: the address has one '@' and a dotted domain
		register("checkdnsforemail", c -> new Xml().el("value", c.req("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")));
		// domains refused for sign-up: reserved test domains
		register("isemaildomainvalid", c -> {
			String mail = c.req("email");
			String domain = mail.substring(mail.indexOf('@') + 1).toLowerCase(Locale.ROOT);
			return new Xml().el("value", !domain.endsWith(".invalid") && !domain.endsWith(".test")
					&& !domain.endsWith("example.com"));
		});
		register("login", c -> {
			Profile p;
			if (c.p("userId") != null) {
				p = profiles.get(c.i("userId", 0));
			} else {
				p = profileByLogin(c.req("login"));
				if (p != null && !p.password.equals(c.p("password"))) {
					p = null;
				}
			}
			if (p == null) {
				throw new Fail(UNKNOWN_USER);
			}
			String sid = login(p.id);
			Xml x = new Xml().el("sessionIdentifier", sid);
			user(x, p, true, true, true);
			users(x, "buddies", p.buddies);
			users(x, "blacklist", p.blocked);
			return x.el("nbNewFollowers", p.newFollowers);
		});
		Endpoint create = c -> {
			String login = c.req("login");
			if (invalidText(login, false) || !login.matches("\\S+")) {
				throw new Fail(INVALID_TEXT);
			}
			if (profileByLogin(login) != null) {
				throw new Fail(LOGIN_TAKEN);
			}
			String pwd = c.p("password");
			if (pwd == null || pwd.isEmpty()) {
				// no password chosen: the server makes one
				pwd = UUID.randomUUID().toString().substring(0, 8);
			}
			Profile p = profile(addProfile(login, pwd, login, c.i("sex", 0), ageOf(c.p("birthdate"))));
			p.email = c.p("email");
			p.birthdate = c.p("birthdate");
			p.country = c.p("country");
			p.department = c.p("department");
			p.optin = c.b("optin");
			p.datingSex = c.i("datingSex", 0);
			p.serviceType = c.i("serviceType", 0);
			p.datingType = c.i("datingType", 0);
			return new Xml().el("pseudo", p.login).el("password", p.password);
		};
		register("profile/create", create);
		register("profile/create/facebook", create);
		register("profile/identifiers/get", c -> {
			String mail = c.req("email");
			for (Profile p : profiles.values()) {
				if (mail.equalsIgnoreCase(p.email)) {
					return new Xml().el("pseudo", p.login).el("password", p.password);
				}
			}
			throw new Fail(UNKNOWN_USER);
		});
		register("logout", c -> {
			Profile me = c.me();
			me.connected = false;
			endSession(c.p(SESSION));
			return "";
		});
		register("profile/delete", c -> {
			Profile me = c.me();
			profiles.remove(me.id);
			for (Profile p : profiles.values()) {
				p.buddies.remove(me.id);
				p.blocked.remove(me.id);
				p.followers.remove(me.id);
			}
			for (Map.Entry<String, Integer> s : new ArrayList<Map.Entry<String, Integer>>(sessions.entrySet())) {
				if (s.getValue() == me.id) {
					endSession(s.getKey());
				}
			}
			return "";
		});
		register("profile/get", c -> {
			Profile me = c.me();
			Profile p = target(c.i("profileId", 0));
			// a profile that blocks me, or that I block, is returned only with retrieveBlocked
			if (!c.b("retrieveBlocked") && (p.blocked.contains(me.id) || me.blocked.contains(p.id))) {
				throw new Fail(UNKNOWN_USER);
			}
			// private albums: for the owner and the owner's buddies
			boolean showPrivate = p == me || p.buddies.contains(me.id);
			Xml x = new Xml();
			user(x, p, c.b("retrieveContentsAlbums"), showPrivate, c.b("retrieveInterests"));
			return x.el("showPrivateAlbums", showPrivate);
		});
		register("profile/get/state", c -> {
			c.me();
			return new Xml().el("value", target(c.i("profileId", 0)).state);
		});
		register("isprofilepicturecensored", c -> {
			Profile me = c.me();
			approveIfDue(me);
			return new Xml().el("value", me.picture != null && me.pictureCensored);
		});
		register("profile/content/delete", c -> {
			Profile me = c.me();
			me.picture = null;
			me.pictureCensored = false;
			return "";
		});
		register("profile/description/delete", c -> {
			c.me().description = null;
			return "";
		});
		register("profile/content/upload", c -> {
			Profile me = c.me();
			approveIfDue(me);
			if (me.picture != null && me.picture.pending) {
				throw new Fail(IN_MODERATION);
			}
			Content pic = upload(c, me, 0, 0);
			pic.pending = true;
			me.picture = pic;
			me.pictureCensored = false;
			Xml x = new Xml().open("contents");
			content(x, "content", pic);
			return x.close("contents");
		});
		register("content/album/upload", c -> {
			Profile me = c.me();
			if (c.i("userId", me.id) != me.id) {
				throw new Fail(UNKNOWN_USER);
			}
			int status = c.i("albumStatus_Id", 2);
			int type = c.i("type", 0);
			if ((status != 1 && status != 2) || type < 0 || type > 1) {
				throw new Fail(BAD_ARGUMENT);
			}
			Content item = upload(c, me, status, type);
			Xml x = new Xml().open("contents");
			content(x, "content", item);
			return x.close("contents");
		});
		register("content/get", c -> {
			Content item = findContent(c.req("id"));
			if (item == null || item.data == null) {
				throw new Fail(UNKNOWN_ITEM);
			}
			c.type = item.type == 0 ? "image/png" : "application/octet-stream";
			return item.data;
		});
	}

	private Content upload(Call c, Profile me, int status, int type) {
		if (c.upload == null || c.upload.length == 0) {
			throw new Fail(BAD_ARGUMENT);
		}
		return addContent(me.id, status, type, c.upload);
	}

	private Profile target(int id) {
		Profile p = profiles.get(id);
		if (p == null) {
			throw new Fail(UNKNOWN_USER);
		}
		return p;
	}

	private Profile byPersistentId(String id) {
		try {
			return id == null ? null : profiles.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void endSession(String sid) {
		sessions.remove(sid);
		endedSessions.add(sid);
	}

	private void approveIfDue(Profile p) {
		Content pic = p.picture;
		if (pic != null && pic.pending && moderationSeconds >= 0
				&& System.currentTimeMillis() - pic.uploaded >= moderationSeconds * 1000L) {
			pic.pending = false;
		}
	}

	/** Age in years from a birth date written year first or day first (yyyy-MM-dd, dd/MM/yyyy...). */
	static int ageOf(String birthdate) {
		if (birthdate == null) {
			return 0;
		}
		Matcher m = Pattern.compile("(\\d{4})\\D?(\\d{2})\\D?(\\d{2})|(\\d{2})\\D(\\d{2})\\D(\\d{4})").matcher(birthdate);
		if (!m.find()) {
			return 0;
		}
		boolean yearFirst = m.group(1) != null;
		int y = Integer.parseInt(yearFirst ? m.group(1) : m.group(6));
		int mo = Integer.parseInt(yearFirst ? m.group(2) : m.group(5));
		int d = Integer.parseInt(yearFirst ? m.group(3) : m.group(4));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - y;
		int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
		return md < mo * 100 + d ? age - 1 : age;
	}

	// === profile edits and album items (profile screens) ===

	private void registerProfileEdits() {
		register("profile/description/update", c -> {
			Profile me = c.me();
			String text = c.p("description");
			if (invalidText(text, false)) {
				throw new Fail(INVALID_TEXT);
			}
			me.description = text;
			return "";
		});
		register("profile/dating/update", c -> {
			Profile me = c.me();
			me.serviceType = c.i("serviceType", 0);
			me.datingSex = c.i("datingSex", 0);
			me.datingType = c.i("datingType", 0);
			return "";
		});
		// 0 clears a value
		register("profile/personal/update", c -> {
			Profile me = c.me();
			int height = c.i("height", 0), weight = c.i("weight", 0);
			me.height = height > 0 ? height : null;
			me.weight = weight > 0 ? weight : null;
			return "";
		});
		register("content/album/move", c -> {
			Content item = albumItem(c);
			int status = c.i("albumStatus_Id", 0);
			if (status != 1 && status != 2) {
				throw new Fail(BAD_ARGUMENT);
			}
			item.albumStatus = status;
			return "";
		});
		register("content/album/remove", c -> {
			Content item = albumItem(c);
			profiles.get(item.ownerId).album.remove(item);
			return "";
		});
		// an album photo becomes the profile picture, pending moderation (4003 while one is)
		register("content/album/profilepicture", c -> {
			Profile me = c.me();
			Content item = albumItem(c);
			approveIfDue(me);
			if (item.type != 0) {
				throw new Fail(BAD_ARGUMENT);
			}
			if (me.picture != null && me.picture.pending) {
				throw new Fail(IN_MODERATION);
			}
			Content pic = addContent(me.id, 0, 0, item.data);
			pic.pending = true;
			me.pictureCensored = false;
			Xml x = new Xml().open("contents");
			content(x, "content", pic);
			return x.close("contents");
		});
	}

	/** The album item "contentId" of the session's profile (4005 when it has no such item). */
	private Content albumItem(Call c) {
		for (Content item : c.me().album) {
			if (item.id.equals(c.p("contentId"))) {
				return item;
			}
		}
		throw new Fail(UNKNOWN_ITEM);
	}

	// === contacts endpoints ===

	private void registerContacts() {
		register("buddies/get", c -> {
			Xml x = new Xml();
			users(x, "users", c.me().buddies);
			return x;
		});
		register("blacklist/get", c -> {
			Xml x = new Xml();
			users(x, "users", c.me().blocked);
			return x;
		});
		// reading the followers clears the new-followers count
		register("followers/get", c -> {
			Profile me = c.me();
			me.newFollowers = 0;
			Xml x = new Xml();
			users(x, "users", me.followers);
			return x;
		});
		register("buddy/remove", c -> {
			Profile me = c.me();
			Profile p = target(c.i("profileId", 0));
			me.buddies.remove(p.id);
			p.followers.remove(me.id);
			return "";
		});
		register("blacklist/remove", c -> {
			c.me().blocked.remove(target(c.i("profileId", 0)).id);
			return "";
		});
	}

	// === live endpoints ===

	private void registerLive() {
		register("live/connect", c -> {
			Profile me = c.me();
			if (me.volatileId == 0) {
				me.volatileId = nextVolatileId++;
			}
			me.connected = true;
			me.lastConnection = System.currentTimeMillis();
			if (c.p("latitude") != null) {
				me.latitude = c.p("latitude");
			}
			if (c.p("longitude") != null) {
				me.longitude = c.p("longitude");
			}
			if (c.p("mobileId") != null) {
				me.mobileId = c.p("mobileId");
			}
			return new Xml().el("value", me.volatileId);
		});
		// gpsCoordinates: "latitude,longitude" (';' or a space also separate them)
		register("live/update", c -> {
			Profile me = c.me();
			String gps = c.p("gpsCoordinates");
			if (gps != null) {
				String[] ll = gps.trim().split("[,; ]+");
				if (ll.length != 2) {
					throw new Fail(BAD_ARGUMENT);
				}
				me.latitude = ll[0];
				me.longitude = ll[1];
			}
			me.lastConnection = System.currentTimeMillis();
			return "";
		});
		register("live/get", c -> {
			c.me();
			Profile p = byPersistentId(c.p("persistendIdentification"));
			if (p == null) {
				throw new Fail(UNKNOWN_USER);
			}
			Xml x = new Xml();
			user(x, p, false, false, false);
			return x;
		});
		register("live/list/withbots", c -> {
			Profile me = c.me();
			List<Profile> found = search(c, me);
			int max = c.i("max", 20);
			int from = Math.max(0, c.i("page", 0)) * max;
			Xml x = new Xml().open("users");
			for (Profile p : found.subList(Math.min(from, found.size()), Math.min(from + max, found.size()))) {
				user(x, p, false, false, false);
			}
			return x.close("users");
		});
		register("live/list/countwithcriteria", c -> new Xml().el("value", search(c, c.me()).size()));
	}

	/** The other profiles matching the criteria the request carries (bots whatever the online filter). */
	private List<Profile> search(Call c, Profile me) {
		List<Profile> found = new ArrayList<Profile>();
		String nick = cdata(c.p("nickname")), keyword = cdata(c.p("keyword")), country = c.p("country");
		int sex = c.i("sex", -1), botSex = c.i("botSex", -1), ageMin = c.i("ageMin", 0), ageMax = c.i("ageMax", 0);
		int serviceType = c.i("serviceType", -1), datingSex = c.i("datingSex", 0), datingType = c.i("datingType", -1);
		int distMin = c.i("distanceMin", 0), distMax = c.i("distanceMax", 0);
		boolean offline = !"false".equals(c.p("withOfflineUsers"));
		for (Profile p : profiles.values()) {
			if (p == me || me.blocked.contains(p.id) || p.blocked.contains(me.id)
					|| (p.bot ? botSex >= 0 && p.sex != botSex : sex >= 0 && p.sex != sex)
					|| (!p.bot && !offline && !p.connected)
					|| (nick != null && !lower(p.nickname).contains(lower(nick)))
					|| (keyword != null && !lower(p.description).contains(lower(keyword)))
					|| (c.b("onlyUsersWithPicture") && (p.picture == null || p.picture.pending))
					|| (c.b("onlyUsersWithImagesAlbums") && !hasPublicPhoto(p))
					|| (country != null && !country.equalsIgnoreCase(p.country))
					|| (!c.all("department").isEmpty() && !c.all("department").contains(p.department))
					|| (ageMin > 0 && p.age < ageMin) || (ageMax > 0 && p.age > ageMax)
					|| (serviceType > 0 && p.serviceType != serviceType)
					|| (datingSex > 0 && p.datingSex != datingSex)
					|| (datingType > 0 && p.datingType != datingType)) {
				continue;
			}
			// distances (km) are checked only when both positions are known
			double km = distance(me, p);
			if (km >= 0 && (km < distMin || (distMax > 0 && km > distMax))) {
				continue;
			}
			found.add(p);
		}
		return found;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ROOT);
	}

	private static boolean hasPublicPhoto(Profile p) {
		for (Content c : p.album) {
			if (c.type == 0 && c.albumStatus == 2) {
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance in km, -1 when a position is missing. */
	private static double distance(Profile a, Profile b) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(a.latitude)), la2 = Math.toRadians(Double.parseDouble(b.latitude));
			double dLo = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
			return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLo)));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// === message endpoints ===

	private void registerMessages() {
		register("dialog/messages/send", c -> send(c, c.me(), false, false));
		// sent on behalf of senderIdentification, flagged automatic
		register("dialog/messages/send/auto", c -> send(c, sender(c), true, false));
		register("dialog/messages/sendByIdentificationAndReadState", c -> send(c, sender(c), false, c.b("readState")));
		register("dialog/messages/get/usersonlines", c -> {
			Profile me = c.me();
			Map<Integer, List<Msg>> dialogs = new LinkedHashMap<Integer, List<Msg>>();
			for (Msg m : messages) {
				if (m.fromId == me.id && !m.deletedBySender || m.toId == me.id && !m.deletedByRecipient) {
					dialogs.computeIfAbsent(m.fromId == me.id ? m.toId : m.fromId, k -> new ArrayList<Msg>()).add(m);
				}
			}
			Xml x = new Xml().open("dialogs");
			for (Map.Entry<Integer, List<Msg>> d : dialogs.entrySet()) {
				Profile other = profiles.get(d.getKey());
				if (other == null) {
					continue;
				}
				user(x.open("dialog"), other, false, false, false);
				for (Msg m : d.getValue()) {
					x.open("message").el("id", m.id).el("senderPersistentIdentification", m.fromId).el("text", m.text)
							.el("date", m.date).el("isRead", m.read).el("sendAuto", m.auto).el("stateRead", m.read);
					if (m.content != null) {
						content(x, "content", m.content);
					}
					x.close("message");
				}
				x.close("dialog");
			}
			return x.close("dialogs");
		});
		register("dialog/messages/get/new/count", c -> {
			Profile me = c.me();
			int n = 0;
			for (Msg m : messages) {
				if (m.toId == me.id && !m.read && !m.deletedByRecipient) {
					n++;
				}
			}
			return new Xml().el("value", n);
		});
		// only the recipient marks a message read
		register("dialog/messages/mark/read", c -> {
			Profile me = c.me();
			for (String ids : c.all("messagesIds")) {
				for (String id : ids.split(",")) {
					Msg m = message(id);
					if (m == null || m.toId != me.id) {
						throw new Fail(UNKNOWN_ITEM);
					}
					m.read = true;
				}
			}
			return "";
		});
		register("dialog/messages/abuse", c -> {
			Profile me = c.me();
			Msg m = message(c.req("messageId"));
			if (m == null || (m.toId != me.id && m.fromId != me.id)) {
				throw new Fail(UNKNOWN_ITEM);
			}
			Report r = new Report();
			r.messageId = m.id;
			r.reporterId = me.id;
			r.text = c.p("text");
			reports.add(r);
			return "";
		});
		register("dialog/delete", c -> {
			Profile me = c.me();
			for (String other : c.all("otherUserPersistentId")) {
				for (Msg m : messages) {
					if (m.fromId == me.id && other.equals(Integer.toString(m.toId))) {
						m.deletedBySender = true;
					} else if (m.toId == me.id && other.equals(Integer.toString(m.fromId))) {
						m.deletedByRecipient = true;
					}
				}
			}
			return "";
		});
	}

	private Profile sender(Call c) {
		c.me();
		Profile s = byPersistentId(c.p("senderIdentification"));
		if (s == null) {
			throw new Fail(UNKNOWN_USER);
		}
		return s;
	}

	/** Stores a message to the recipient named by persistent id (else volatile id); replies its id and the recipient. */
	private Object send(Call c, Profile from, boolean auto, boolean read) {
		Profile to = byPersistentId(c.p("recipientPersistentId"));
		long vid = c.l("recipientVolatileId", 0);
		for (Profile p : profiles.values()) {
			if (to == null && vid > 0 && p.volatileId == vid) {
				to = p;
			}
		}
		if (to == null) {
			throw new Fail(UNKNOWN_USER);
		}
		if (to.blocked.contains(from.id)) {
			throw new Fail(BLOCKED);
		}
		Content content = null;
		String contents = c.p("contents");
		if (contents != null) {
			Matcher m = Pattern.compile("<id>(.*?)</id>").matcher(contents);
			content = m.find() ? findContent(m.group(1)) : null;
			if (content == null) {
				throw new Fail(UNKNOWN_ITEM);
			}
		}
		String text = cdata(c.p("text"));
		// blank texts are allowed with a content (the app sends spaces)
		if (invalidText(text, content != null)) {
			throw new Fail(INVALID_TEXT);
		}
		Msg msg = addMessage(from.id, to.id, text);
		msg.auto = auto;
		msg.read = read;
		msg.content = content;
		msg.originalMessageId = c.l("originalMessageId", 0);
		msg.priority = c.i("priority", 0);
		Xml x = new Xml().el("messageId", msg.id);
		user(x, to, false, false, false);
		return x;
	}

	private Msg message(String id) {
		for (Msg m : messages) {
			if (id != null && id.trim().equals(Long.toString(m.id))) {
				return m;
			}
		}
		return null;
	}

	private Content findContent(String id) {
		for (Profile p : profiles.values()) {
			if (p.picture != null && p.picture.id.equals(id)) {
				return p.picture;
			}
			for (Content c : p.album) {
				if (c.id.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	// === voice endpoints ===

	private void registerVoice() {
		// a store purchase token grants credit once: voicePrice seconds, or 3600 when absent; only
		// for a purchase the store notified, its last state one that subscribes (1-4, 6, 7)
		register("voice/subscription/newcredit/get", c -> {
			Integer state = c.me().rtdnStates.get(c.req("storeProductId"));
			String token = c.req("token");
			if (state == null || !Arrays.asList(1, 2, 3, 4, 6, 7).contains(state)) {
				throw new Fail(UNKNOWN_ITEM);
			}
			if (!usedTokens.add(token)) {
				throw new Fail(TOKEN_USED);
			}
			return new Xml().el("newCredit", c.i("voicePrice", 3600)).el("subscription", c.b("firstTransaction"));
		});
		// provider accounts are keyed by cptsip; u and p must come with every call
		register("voice/create.php", c -> {
			c.type = TEXT;
			if (c.p("u") == null || c.p("p") == null || c.p("cptsip") == null) {
				return "NOK:MissingParameter";
			}
			if (voiceAccounts.containsKey(c.p("cptsip"))) {
				return "NOK:UserSipExiste";
			}
			addVoiceAccount(c.p("u"), c.p("p"), c.p("cptsip"), c.p("usip"), c.i("duree", 0)).duree = c.i("duree", 0);
			return "OK";
		});
		register("voice/update.php", c -> {
			c.type = TEXT;
			VoiceAccount a = voiceAccounts.get(String.valueOf(c.p("cptsip")));
			if (a == null) {
				return "NOK:UnknownUser";
			}
			if (!a.password.equals(c.p("p"))) {
				return "NOK:BadPassword";
			}
			a.credit += Math.max(0, c.i("credit", 0));
			return "OK";
		});
		register("voice/getUserInfo.php", c -> {
			c.type = TEXT;
			VoiceAccount a = voiceAccounts.get(String.valueOf(c.p("cptsip")));
			if (a == null || !a.password.equals(c.p("p"))) {
				return "NOK:UnknownUser";
			}
			return "balance".equals(c.p("param")) ? Integer.toString(a.credit) : "NOK:UnknownParam";
		});
	}

	// === advantages (configuration's store products) ===

	/**
	 * Store products the configuration sells: store product id -> {price, days of the free period
	 * a purchase starts with now (0: none)}. The app's store stand-in sells them at these prices.
	 */
	public final Map<String, Object[]> billingProducts = new LinkedHashMap<String, Object[]>();

	{
		billingProducts.put("packpremium_subscription", new Object[] {"9,99 €", 7});
		billingProducts.put("optionvoice_subscription", new Object[] {"4,99 €", 0});
		billingProducts.put("optionmsg_subscription", new Object[] {"3,99 €", 0});
		billingProducts.put("optionpub_subscription", new Object[] {"2,99 €", 3});
		billingProducts.put("pp_subscription", new Object[] {"9,99 €", 7});
		billingProducts.put("voice_subscription", new Object[] {"4,99 €", 0});
		billingProducts.put("tm_subscription", new Object[] {"3,99 €", 0});
		billingProducts.put("na_subscription", new Object[] {"2,99 €", 3});
	}

	private void billingProducts(Xml x) {
		for (Map.Entry<String, Object[]> e : billingProducts.entrySet()) {
			int freeDays = (Integer) e.getValue()[1];
			x.open("billingProduct").el("storeProductId", e.getKey()).el("price", e.getValue()[0])
					.el("currentFreePeriod", freeDays > 0).el("nbDayFreePeriod", freeDays).close("billingProduct");
		}
	}

	// === launcher endpoints ===

	/** Configuration (configuration/get): refused private-DNS hosts, lowest allowed version code, check delay. */
	public final List<String> dnsBlacklist = new ArrayList<String>(Arrays.asList("dns.adguard.com", "dns.adguard-dns.com"));
	public int minVersionCode, checkStateAfterConnectionTime = 140;
	/** Country (ISO alpha-2) where the app is not allowed -> {app name, url} of the app to use there. */
	public final Map<String, String[]> redirects = new LinkedHashMap<String, String[]>();

	private void registerLauncher() {
		register("configuration/get", c -> {
			Xml x = new Xml();
			for (String dns : dnsBlacklist) {
				x.el("dnsBlacklist", dns);
			}
			x.el("checkStateAfterConnectionTime", checkStateAfterConnectionTime).el("minVersionCode", minVersionCode);
			for (Map.Entry<String, String[]> r : redirects.entrySet()) {
				x.open("redirect").el("country", r.getKey()).el("appName", r.getValue()[0]).el("url", r.getValue()[1]).close("redirect");
			}
			billingProducts(x);
			return x;
		});
		register("profile/get/activationremindercount", c -> new Xml().el("value", c.me().activationReminders));
		register("billing/rtdn/last/get", c -> {
			Xml x = new Xml();
			for (Map.Entry<String, Integer> e : c.me().rtdnStates.entrySet()) {
				x.open("productState").el("sku", e.getKey()).el("state", e.getValue()).close("productState");
			}
			return x;
		});
	}

	// === test API: seed and inspect ===

	/** Adds a profile and returns its id (also its persistent id). */
	public synchronized int addProfile(String login, String password, String nickname, int sex, int age) {
		Profile p = new Profile();
		p.id = nextProfileId++;
		p.login = login;
		p.password = password;
		p.nickname = nickname;
		p.sex = sex;
		p.age = age;
		profiles.put(p.id, p);
		return p.id;
	}

	public synchronized Profile profile(int id) {
		return profiles.get(id);
	}

	public synchronized Profile profileByLogin(String login) {
		for (Profile p : profiles.values()) {
			if (p.login.equalsIgnoreCase(login)) {
				return p;
			}
		}
		return null;
	}

	/** Makes buddyId a buddy of ownerId (and ownerId a new follower of buddyId). */
	public synchronized void addBuddy(int ownerId, int buddyId) {
		profiles.get(ownerId).buddies.add(buddyId);
		if (profiles.get(buddyId).followers.add(ownerId)) {
			profiles.get(buddyId).newFollowers++;
		}
	}

	/** Opens a session for the profile and returns its identifier. */
	public synchronized String login(int profileId) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, profileId);
		profiles.get(profileId).lastConnection = System.currentTimeMillis();
		return sid;
	}

	/** Adds an item: albumStatus 0 = profile picture (accepted), 1 private / 2 public album. */
	public synchronized Content addContent(int ownerId, int albumStatus, int type, byte[] data) {
		Content c = new Content();
		c.id = Integer.toString(nextContentId++);
		c.ownerId = ownerId;
		c.albumStatus = albumStatus;
		c.type = type;
		c.data = data;
		c.uploaded = System.currentTimeMillis();
		if (albumStatus == 0) {
			profiles.get(ownerId).picture = c;
		} else {
			profiles.get(ownerId).album.add(c);
		}
		return c;
	}

	public synchronized Msg addMessage(int fromId, int toId, String text) {
		Msg m = new Msg();
		m.id = nextMessageId++;
		m.fromId = fromId;
		m.toId = toId;
		m.text = text;
		m.date = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	public synchronized List<Msg> messages() {
		return new ArrayList<Msg>(messages);
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	public synchronized VoiceAccount addVoiceAccount(String user, String password, String cptsip, String usip, int credit) {
		VoiceAccount a = new VoiceAccount();
		a.user = user;
		a.password = password;
		a.cptsip = cptsip;
		a.usip = usip;
		a.credit = credit;
		voiceAccounts.put(cptsip, a);
		return a;
	}

	public synchronized VoiceAccount voiceAccount(String cptsip) {
		return voiceAccounts.get(cptsip);
	}

	/** Ends the moderation of the profile picture: accepted, or censored. */
	public synchronized void moderate(int profileId, boolean accepted) {
		Profile p = profiles.get(profileId);
		if (p.picture != null) {
			p.picture.pending = false;
			p.pictureCensored = !accepted;
		}
	}

	public synchronized void blockIp(String ip) {
		blockedIps.add(ip);
	}

	/**
	 * Loads a seed file, one record a line ('#' starts a comment):
	 * {@code profile login password nickname sex age [description...]},
	 * {@code buddy login otherLogin}, {@code message fromLogin toLogin text...}.
	 */
	public synchronized void loadSeed(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 7);
			if (f[0].equals("profile")) {
				Profile p = profile(addProfile(f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5])));
				p.description = f.length > 6 ? f[6] : null;
			} else if (f[0].equals("buddy")) {
				addBuddy(profileByLogin(f[1]).id, profileByLogin(f[2]).id);
			} else if (f[0].equals("online")) {
				Profile p = profileByLogin(f[1]);
				p.connected = true;
				p.latitude = f[2];
				p.longitude = f[3];
			} else if (f[0].equals("message")) {
				addMessage(profileByLogin(f[1]).id, profileByLogin(f[2]).id, line.trim().split("\\s+", 4)[3]);
			}
		}
	}
}
