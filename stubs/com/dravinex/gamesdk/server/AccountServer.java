/*
 * Stand-in for the game company's account server (the pass / ad / bill hosts of ServerConstants).
 * A small in-process server on 127.0.0.1 with the accounts in memory. start() points the JVM's
 * http.proxyHost/http.proxyPort at its HTTP listener and https.proxyHost/https.proxyPort at a
 * CONNECT tunnel to its TLS listener, so the SDK's requests reach it while ServerConstants keeps
 * its hosts. The account paths are answered only over TLS, with a self-signed certificate for the
 * pass hosts made at start that the JVM is told to trust. Answers are {"status":…, "result":{…}}
 * as ZQApiClient and HttpUtil read them; pictures named in answers are http:// ones, served under
 * /img/ over plain HTTP.
 */
package com.dravinex.gamesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AccountServer {
	// StateCode values of ServerConstants
	static final int R_SUCCESS = 0, R_USERID_NOT_EXIST = 101, R_ACC_REPEARD = 102,
			R_ACC_NOT_FIND = 103, R_PWD_ERROR = 106, R_EXPERIENCE_UNEED = 109, R_TOKEN_ERROR = 111,
			R_CODE_ERROR = 112, R_NICK_REPEAD = 114, R_HAS_BIND = 117, R_PAMARS_ERROR = 401;

	/** One account: acc, pwd, nick, img, type ("1" quick … "4" Facebook), uid, token */
	static class User {
		String acc, pwd, nick, img, type, uid, token;
	}

	private static SSLContext ssl;
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;
	private final Map<String, User> byAcc = new ConcurrentHashMap<String, User>();
	private final Map<String, User> byUid = new ConcurrentHashMap<String, User>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final List<String> resetMails = new ArrayList<String>();
	private final Random random = new Random();
	private int nextUid = 10001;
	private JSONObject girl;

	private AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		ExecutorService pool = Executors.newFixedThreadPool(4, AccountServer::daemon);
		for (HttpServer s : new HttpServer[] {server, tls}) {
			s.setExecutor(pool);
			s.createContext("/", this::handle);
			s.start();
		}
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept).start();
	}

	/** Starts a server and routes the JVM's http:// and https:// traffic to it. */
	public static AccountServer start() throws IOException {
		AccountServer s = new AccountServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl().getSocketFactory());
		return s;
	}

	/** The key of the pass hosts, self-signed by the JDK's keytool once per JVM; trusts only itself. */
	private static synchronized SSLContext ssl() throws IOException {
		if (ssl == null) {
			File f = new File(System.getProperty("java.io.tmpdir"), "pass-" + UUID.randomUUID() + ".p12");
			try {
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-keystore", f.getPath(), "-storepass", "stand-in", "-keyalg", "EC", "-groupname", "secp256r1",
						"-validity", "2", "-dname", "CN=pass.example",
						"-ext", "SAN=dns:pass.example,dns:pass-east.example,dns:pass-mid.example")
						.redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes());
				if (p.waitFor() != 0)
					throw new IOException("keytool: " + out);
				KeyStore ks = KeyStore.getInstance(f, "stand-in".toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "stand-in".toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				SSLContext c = SSLContext.getInstance("TLS");
				c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				// sets up the TLS provider's tables now: SunJSSE's fail if made after Robolectric puts Conscrypt first
				c.createSSLEngine();
				ssl = c;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			} finally {
				f.delete();
			}
		}
		return ssl;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "account-server");
		t.setDaemon(true);
		return t;
	}

	/** The https proxy: each CONNECT is answered, then its bytes piped to and from the TLS listener. */
	private void accept() {
		try {
			while (true) {
				Socket c = tunnel.accept();
				daemon(() -> pipe(c)).start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private void pipe(Socket c) {
		try (c; Socket s = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			String head = "";
			while (!head.endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0)
					return;
				head += (char) b;
			}
			if (!head.startsWith("CONNECT "))
				return;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				} catch (IOException e) {
					// the other side is gone
				}
			}).start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the other side is gone
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The addresses a password-reset mail was sent to, oldest first. */
	public synchronized List<String> getResetMails() {
		return new ArrayList<String>(resetMails);
	}

	/** The promoted contact that /recommend/ answers; null: none (R_USERID_NOT_EXIST). */
	public void setGirl(String stitle, String sname, String distance, String wxcode, int vid, int time) {
		try {
			girl = new JSONObject().put("stitle", stitle).put("sname", sname).put("distance", distance)
					.put("wxcode", wxcode).put("vid", vid).put("time", time);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/img/")) {
			String name = path.substring(5);
			byte[] img = images.computeIfAbsent(name, n -> png(n.hashCode()));
			ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg" : "image/png");
			send(ex, img);
			return;
		}
		if (!(ex instanceof HttpsExchange)) { // the account paths only over TLS
			ex.sendResponseHeaders(403, -1);
			ex.close();
			return;
		}
		Map<String, String> p = form(ex.getRequestBody());
		JSONObject answer;
		synchronized (this) {
			try {
				answer = answer(path, p, host);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(String path, Map<String, String> p, String host) throws JSONException {
		String acc = p.getOrDefault("acc", "");
		User u;
		if (path.startsWith("/regquick/")) {
			u = newUser("zq" + (100000 + random.nextInt(900000)), randomPwd(), "1", null, host);
			return ok(u, true);
		}
		if (path.startsWith("/login/")) {
			u = byAcc.get(acc);
			if ("4".equals(p.get("type"))) {
				if (u == null)
					u = newUser(acc, "", "4", p.get("nick"), host);
				return login(u);
			}
			if (u == null)
				return status(R_ACC_NOT_FIND);
			String pwd = p.getOrDefault("pwd", "");
			if (!pwd.equals(u.pwd) && !pwd.equalsIgnoreCase(md5(u.pwd)))
				return status(R_PWD_ERROR);
			return login(u);
		}
		if (path.startsWith("/reg/")) {
			if (acc.isEmpty() || p.getOrDefault("pwd", "").isEmpty())
				return status(R_PAMARS_ERROR);
			if (byAcc.containsKey(acc))
				return status(R_ACC_REPEARD);
			return login(newUser(acc, p.get("pwd"), "3", p.get("nick"), host));
		}
		if (path.startsWith("/findpwdcode/")) {
			if (!byAcc.containsKey(acc))
				return status(R_ACC_NOT_FIND);
			codes.put(acc, String.valueOf(100000 + random.nextInt(900000)));
			resetMails.add(acc);
			return status(R_SUCCESS);
		}
		if (path.startsWith("/findpwd/")) {
			u = byAcc.get(acc);
			if (u == null)
				return status(R_ACC_NOT_FIND);
			if (!p.getOrDefault("code", "").equals(codes.remove(acc)))
				return status(R_CODE_ERROR);
			u.pwd = p.get("pwd");
			return login(u);
		}
		if (path.startsWith("/app/"))
			return status(R_EXPERIENCE_UNEED);
		if (path.startsWith("/codechk/"))
			return status(p.getOrDefault("scode", "").isEmpty() ? R_CODE_ERROR : R_SUCCESS);
		if (path.startsWith("/regcode/")) {
			codes.put(p.getOrDefault("tel", ""), String.valueOf(100000 + random.nextInt(900000)));
			return status(R_SUCCESS);
		}
		if (path.startsWith("/regcodechk/")) {
			String code = codes.get(p.getOrDefault("tel", ""));
			return status(code != null && code.equals(p.get("code")) ? R_SUCCESS : R_CODE_ERROR);
		}
		if (path.startsWith("/recommend/")) {
			if (girl == null || byUid.get(p.getOrDefault("uid", "")) == null)
				return status(R_USERID_NOT_EXIST);
			JSONObject g = new JSONObject(girl.toString());
			g.put("uimg", host + "/img/girl.png").put("gameimg", host + "/img/game.png")
					.put("codeimg", host + "/img/code.png");
			return status(R_SUCCESS).put("result", g);
		}
		// the calls of a logged-in user
		u = byUid.get(p.getOrDefault("uid", ""));
		if (u == null)
			return status(R_USERID_NOT_EXIST);
		if (u.token == null || !u.token.equals(p.get("token")))
			return status(R_TOKEN_ERROR);
		if (path.startsWith("/upwd/")) {
			String pwd = p.getOrDefault("pwd", "");
			if (!pwd.equals(u.pwd) && !pwd.equalsIgnoreCase(md5(u.pwd)))
				return status(R_PWD_ERROR);
			u.pwd = p.get("newpwd");
			return status(R_SUCCESS);
		}
		if (path.startsWith("/unick/")) {
			String nick = p.getOrDefault("nick", "");
			for (User other : byAcc.values())
				if (other != u && nick.equals(other.nick))
					return status(R_NICK_REPEAD);
			u.nick = nick;
			return status(R_SUCCESS);
		}
		if (path.startsWith("/uimg/")) {
			String name = "head_" + u.uid + "_" + System.nanoTime() + ".jpg";
			images.put(name, Base64.getMimeDecoder().decode(p.getOrDefault("img", "")));
			u.img = host + "/img/" + name;
			return status(R_SUCCESS).put("result", new JSONObject().put("img", u.img));
		}
		if (path.startsWith("/bindtel/")) {
			if (!"1".equals(u.type))
				return status(R_HAS_BIND);
			if (acc.isEmpty() || byAcc.containsKey(acc))
				return status(R_ACC_REPEARD);
			byAcc.remove(u.acc);
			u.acc = acc;
			u.pwd = p.get("pwd");
			u.nick = p.get("nick");
			u.type = "3";
			byAcc.put(acc, u);
			return status(R_SUCCESS).put("result", new JSONObject().put("nick", u.nick).put("type", u.type));
		}
		return status(R_PAMARS_ERROR);
	}

	private User newUser(String acc, String pwd, String type, String nick, String host) {
		User u = new User();
		u.acc = acc;
		u.pwd = pwd;
		u.type = type;
		u.nick = nick == null || nick.isEmpty() ? acc : nick;
		u.uid = String.valueOf(nextUid++);
		u.img = host + "/img/head_" + u.uid + ".png";
		byAcc.put(acc, u);
		byUid.put(u.uid, u);
		return u;
	}

	private JSONObject login(User u) throws JSONException {
		u.token = UUID.randomUUID().toString();
		return ok(u, false);
	}

	private JSONObject ok(User u, boolean withPwd) throws JSONException {
		JSONObject r = new JSONObject().put("acc", u.acc).put("type", u.type).put("nick", u.nick)
				.put("img", u.img).put("uid", u.uid);
		if (u.token != null)
			r.put("token", u.token);
		if (withPwd)
			r.put("pwd", u.pwd);
		return status(R_SUCCESS).put("result", r);
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private String randomPwd() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 64x64 picture of one colour, taken from the seed */
	private static byte[] png(int seed) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(seed & 0xFFFFFF).brighter().getRGB();
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
