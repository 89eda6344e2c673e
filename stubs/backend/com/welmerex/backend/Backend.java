package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server (not the vendor's server): one HTTPS server on 127.0.0.1 with a
 * self-signed key made at start (keytool), serving what the app sends.
 * <ul>
 * <li>POST /client: header eventtype picks the handler, header sessionid the session, the body is a JSON
 * object (the app's net.event request classes); the reply is a JSON object with resultcode ("0" ok) and
 * resultmessage, read by the app's net.rsp parsers. A request that needs a session and names no live
 * one gets "1021" (session expired).</li>
 * <li>GET /clientdownload?&lt;path&gt;: a file under the data folder's files/.</li>
 * </ul>
 * Data: users.json (account, password, name, ecid ...) and server.json (organisations, latest client,
 * start-up images) in the data folder, read at start; what requests change is kept in memory only.
 * The licence it hands out grants nothing. Each request type's handler is registered with {@link #on}.
 */
public class Backend {

	/** One request type: the request body and its session (null for session-free types) to a reply */
	public interface Endpoint {
		JsonObject handle(JsonObject body, Session session) throws Exception;
	}

	/** A logged-in user */
	public static class Session {
		public final String id;
		public final JsonObject user;
		/** what the device sent at login (esn, ostype, devicetype, clientversion) */
		JsonObject device = new JsonObject();

		Session(String id, JsonObject user) {
			this.id = id;
			this.user = user;
		}

		public String account() {
			return user.get("account").getAsString();
		}
	}

	/** Request types of the start chain (header eventtype) */
	public static final int CHECK_ORG = 12322;
	public static final int LOGIN = 12310;
	public static final int LOGOUT = 1013;
	public static final int LATEST_CLIENT = 1017;
	public static final int DATA_AUTH = 1034;
	public static final int STARTUP_IMAGE = 1071;

	private static final String KEY_PASS = "backend";
	private static byte[] keyStoreBytes;

	final File dataDir;
	final JsonArray users;
	private final JsonObject server;
	private final Map<Integer, Endpoint> endpoints = new HashMap<Integer, Endpoint>();
	private final Map<Integer, Boolean> sessionFree = new HashMap<Integer, Boolean>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** document key handed out by data auth, per account */
	private final Map<String, String> dataKeys = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpsServer https;
	private ExecutorService pool;
	/** the push channel (pnstcpurl) and the device (ESN) each account last logged in from */
	private PushChannel push;
	private final Map<String, String> esns = new ConcurrentHashMap<String, String>();
	/** the settings screens' requests (do-not-disturb, password, unbind, feedback) */
	private final SettingsEndpoints settings;
	/** crash records the gaea engine sends (POST /apperrorlog) */
	private final AppErrorLogs errorLogs = new AppErrorLogs();
	/** the phone screen's SMS codes */
	private final PhoneEndpoints phone;
	/** location reports */
	private final LocationEndpoints locations;
	/** the contact server (mossslurl): organisation, frequent contacts, friends, custom groups */
	public final ContactService contacts;
	/** the work circle's service (mapps.wg.*) at mossslurl */
	private final WorkGroupService workGroup;
	/** the IM server under /im */
	private final ImService im;

	/** Reads users.json and server.json from dataDir (the source folder stubs/backend by default). */
	public Backend(File dataDir) throws IOException {
		this.dataDir = dataDir;
		users = JsonParser.parseString(read(new File(dataDir, "users.json"))).getAsJsonArray();
		server = JsonParser.parseString(read(new File(dataDir, "server.json"))).getAsJsonObject();
		on(CHECK_ORG, false, this::checkOrg);
		on(LOGIN, false, this::login);
		on(LOGOUT, true, this::logout);
		on(LATEST_CLIENT, true, this::latestClient);
		on(DATA_AUTH, true, this::dataAuth);
		on(STARTUP_IMAGE, true, this::startupImages);
		settings = new SettingsEndpoints(this);
		settings.install();
		phone = new PhoneEndpoints(this);
		phone.install();
		locations = new LocationEndpoints(this);
		locations.install();
		new MessageEndpoints(this).install();
		contacts = new ContactService(this, dataDir);
		workGroup = new WorkGroupService(this, dataDir);
		new AppEndpoints(this).install();
		new DocEndpoints(this).install();
		new DeviceEndpoints(this).install();
		im = new ImService(this);
	}

	/** stubs/backend from the project root, or the folder named by -Dbackend.data */
	public static File defaultDataDir() {
		return new File(System.getProperty("backend.data", "stubs/backend"));
	}

	/** Adds (or replaces) the handler of a request type. */
	public synchronized void on(int eventType, boolean needsSession, Endpoint endpoint) {
		endpoints.put(eventType, endpoint);
		sessionFree.put(eventType, !needsSession);
	}

	/** Starts listening on 127.0.0.1:port (0: a free port). */
	public Backend start(int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new java.io.ByteArrayInputStream(selfSignedKey()), KEY_PASS.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/client", this::client);
		https.createContext("/clientdownload", this::download);
		https.createContext("/apperrorlog", errorLogs);
		https.createContext("/cryptkey", new CryptKeys(this));
		https.createContext("/", this::moss);
		workGroup.install(https);
		https.createContext("/im", im::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		https.setExecutor(pool);
		https.start();
		push = new PushChannel().start(0);
		return this;
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
			pool.shutdownNow();
			https = null;
			push.stop();
		}
	}

	public int port() {
		return https.getAddress().getPort();
	}

	/** https://127.0.0.1:port, the base of every server URL handed out at login */
	public String baseUrl() {
		return "https://127.0.0.1:" + port();
	}

	public SettingsEndpoints settings() {
		return settings;
	}

	public ImService im() {
		return im;
	}

	public AppErrorLogs errorLogs() {
		return errorLogs;
	}

	public LocationEndpoints locations() {
		return locations;
	}

	public PhoneEndpoints phone() {
		return phone;
	}

	public PushChannel pushChannel() {
		return push;
	}

	/**
	 * Pushes a message of this type ("content##pushid##type") to the device the account last logged
	 * in from (its ESN, "" where the device has none); returns its push id, or null when the account
	 * never logged in.
	 */
	public String push(String account, String content, String type) {
		String esn = esns.get(account);
		return esn == null ? null : push.send(esn, content, type);
	}

	/** The server's data (server.json), kept in memory: the latest client, start-up images ... */
	public JsonObject data() {
		return server;
	}

	/** Sessions now open */
	public Map<String, Session> sessions() {
		return sessions;
	}

	/* ---------------- transport ---------------- */

	private void client(HttpExchange ex) throws IOException {
		JsonObject reply;
		int status = 200;
		try {
			String type = ex.getRequestHeaders().getFirst("eventtype");
			String sid = ex.getRequestHeaders().getFirst("sessionid");
			String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject()
					: new JsonObject();
			int eventType = type == null ? -1 : Integer.parseInt(type.trim());
			Endpoint endpoint;
			boolean free;
			synchronized (this) {
				endpoint = endpoints.get(eventType);
				free = Boolean.TRUE.equals(sessionFree.get(eventType));
			}
			Session session = sid == null ? null : sessions.get(sid);
			if (endpoint == null) {
				status = 404;
				reply = result("404", "unknown eventtype " + type);
			} else if (!free && session == null) {
				reply = result("1021", "session expired");
			} else {
				reply = endpoint.handle(body, session);
			}
		} catch (Exception e) {
			status = 500;
			reply = result("500", String.valueOf(e));
		}
		send(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST / (mossslurl): the work circle's calls (method mapps.wg.*, in the query or the form) to its
	 * service, every other call to the contact server
	 */
	private void moss(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		ex.setStreams(new java.io.ByteArrayInputStream(body), null);
		String query = ex.getRequestURI().getRawQuery();
		String form = "&" + (query == null ? "" : query) + "&" + new String(body, StandardCharsets.ISO_8859_1);
		if (form.contains("&method=mapps.wg.")) {
			workGroup.serve(ex);
		} else {
			contacts.handle(ex);
		}
	}

	/** GET /clientdownload?files/x.png: a file under the data folder's files/ */
	private void download(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawQuery();
		File root = new File(dataDir, "files").getCanonicalFile();
		File f = path == null ? null : new File(dataDir, java.net.URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
		if (f == null || !f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
		ex.close();
	}

	static JsonObject result(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", code);
		o.addProperty("resultmessage", message);
		return o;
	}

	static JsonObject ok() {
		return result("0", "");
	}

	/* ---------------- start chain ---------------- */

	/** Organisation check: a known ecid gets the server's port */
	private JsonObject checkOrg(JsonObject body, Session none) {
		String ecid = str(body, "ecid");
		for (JsonElement org : server.getAsJsonArray("orgs")) {
			if (ecid.equals(str(org.getAsJsonObject(), "ecid"))) {
				JsonObject r = ok();
				r.addProperty("serviceport", String.valueOf(port()));
				return r;
			}
		}
		return result("12", "unknown organisation " + ecid);
	}

	/** Login: account and password against users.json (and the ecid when the app sends one) */
	private JsonObject login(JsonObject body, Session none) {
		String account = str(body, "loginname");
		String password = str(body, "password");
		String ecid = str(body, "ecid");
		if (account.isEmpty() || password.isEmpty()) {
			return result("1", "account and password are required");
		}
		JsonObject user = null;
		for (JsonElement u : users) {
			JsonObject o = u.getAsJsonObject();
			if (account.equals(str(o, "account")) && (ecid.isEmpty() || ecid.equals(str(o, "ecid")))) {
				user = o;
			}
		}
		if (user == null || !password.equals(str(user, "password")) && !phone.useOneTimePassword(account, password)) {
			return result("2", "wrong account or password");
		}
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""), user);
		sessions.put(s.id, s);
		esns.put(account, str(body, "esn"));
		s.device = body.deepCopy();
		s.device.remove("password");

		JsonObject r = ok();
		r.addProperty("sessionid", s.id);
		r.addProperty("username", str(user, "name"));
		r.addProperty("userspy", str(user, "spy"));
		r.addProperty("faceimgurl", "");
		r.addProperty("bindphone", str(user, "phone"));
		// "1" bind a phone first, "2" bound (with needidentifycode "1": verify it by SMS code)
		r.addProperty("needbindphone", user.has("needbindphone") ? str(user, "needbindphone") : "0");
		r.addProperty("needidentifycode", str(user, "needidentifycode"));
		r.addProperty("pageerror", "0");
		r.addProperty("allowrememberpasswd", "1");
		r.addProperty("autologin", user.has("autologin") && user.get("autologin").getAsBoolean() ? "1" : "0");
		r.addProperty("clientautologinvalidtime", server.get("autologinhours").getAsInt());
		JsonObject update = compareClient(str(body, "clientversion"));
		r.addProperty("isupdateclient", update.get("isupdateclient").getAsString());
		// the other HTTPS servers the app talks to are this one; the push messages come over the push
		// channel's TCP port
		for (String key : new String[] { "bcsurl", "bcssslurl", "mossslurl", "channelurl", "pnssslurl" }) {
			r.addProperty(key, baseUrl());
		}
		r.addProperty("encrypturl", baseUrl() + "/cryptkey");
		r.addProperty("pnstcpurl", "127.0.0.1:" + push.port());
		r.addProperty("secrettoken", s.id);
		// the settings fields of the user's data ("" where it has none: off); the user's own policy
		// values over the server's
		for (String key : new String[] { "havemodifypwdpermission", "intervalpwd", "ispwdforced",
				"isallowmodifybindphone", "contactscustomgroup" }) {
			r.addProperty(key, str(user, key));
		}
		JsonObject policy = server.getAsJsonObject("policy").deepCopy();
		if (user.has("policy")) {
			for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("policy").entrySet()) {
				policy.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		r.add("policy", policy);
		r.add("menus", new JsonArray());
		// a licence server stand-in grants nothing
		JsonObject license = new JsonObject();
		license.add("modules", new JsonArray());
		license.add("pages", new JsonArray());
		r.add("license", license);
		return r;
	}

	private JsonObject logout(JsonObject body, Session s) {
		sessions.remove(s.id);
		return ok();
	}

	/** Document key of the account, made on its first data auth and kept */
	private JsonObject dataAuth(JsonObject body, Session s) {
		String key = dataKeys.get(s.account());
		if (key == null) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			key = hex(b);
			dataKeys.put(s.account(), key);
		}
		JsonObject r = ok();
		r.addProperty("encrykey", key);
		return r;
	}

	private JsonObject latestClient(JsonObject body, Session s) throws Exception {
		JsonObject r = compareClient(str(body, "clientversion"));
		r.addProperty("resultcode", "0");
		r.addProperty("resultmessage", "");
		return r;
	}

	/**
	 * The app's version against server.json's client: isupdateclient 2 none, 0 optional, 1 forced (app
	 * below minversion); a full package (isdiffupgrade 2) at updateurl, relative to /clientdownload.
	 */
	private JsonObject compareClient(String appVersion) {
		JsonObject client = server.getAsJsonObject("client");
		String latest = str(client, "version");
		JsonObject r = new JsonObject();
		String update = "2";
		if (compareVersions(appVersion, latest) < 0) {
			update = compareVersions(appVersion, str(client, "minversion")) < 0 ? "1" : "0";
		}
		r.addProperty("isupdateclient", update);
		r.addProperty("isdiffupgrade", 2);
		if (!"2".equals(update)) {
			String url = str(client, "updateurl");
			r.addProperty("updateurl", url);
			r.addProperty("releasenotes", str(client, "releasenotes"));
			File pkg = new File(dataDir, url);
			r.addProperty("packagemd5", pkg.isFile() ? md5(pkg) : "");
		}
		return r;
	}

	/** Dotted versions compared by number; a blank version is the lowest */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().isEmpty() ? new String[0] : a.trim().split("\\.");
		String[] y = b.trim().isEmpty() ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0;
			int q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return x.length == 0 && y.length > 0 ? -1 : 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9].*$", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Start-up images of server.json: festival (imageLists) and default ones, files under /clientdownload */
	private JsonObject startupImages(JsonObject body, Session s) {
		JsonObject images = server.getAsJsonObject("startupimages");
		JsonObject r = ok();
		r.add("imageLists", images.get("imageLists").deepCopy());
		r.add("defaultImageLists", images.get("defaultImageLists").deepCopy());
		return r;
	}

	/* ---------------- helpers ---------------- */

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5(File f) {
		try (InputStream in = new FileInputStream(f)) {
			return hex(MessageDigest.getInstance("MD5").digest(readAll(in)));
		} catch (Exception e) {
			return "";
		}
	}

	/** A PKCS12 key store with a self-signed key for 127.0.0.1, made once per run with the JDK's keytool */
	private static synchronized byte[] selfSignedKey() throws Exception {
		if (keyStoreBytes == null) {
			File dir = Files.createTempDirectory("backend-key").toFile();
			File ks = new File(dir, "backend.p12");
			String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", KEY_PASS, "-keypass", KEY_PASS)
					.redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
				throw new IOException("keytool failed: " + out);
			}
			keyStoreBytes = Files.readAllBytes(ks.toPath());
			ks.delete();
			dir.delete();
		}
		return keyStoreBytes;
	}

	/** Runs the backend alone: [port] [data folder]; prints its address and serves until stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
		Backend b = new Backend(data).start(port);
		System.out.println("backend stand-in on " + b.baseUrl() + " (data " + data + ")");
		Thread.currentThread().join();
	}
}
