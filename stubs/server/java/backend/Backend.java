// Stand-in for the app's backend (not the real server): a small in-memory HTTP server started from
// stubs/server/seed.json. The app reaches it through the JVM's proxy settings (http.proxyHost/Port and
// https.proxyHost/Port = 127.0.0.1:<port>), so its URLs stay as written. See README "Backend stand-in".
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {

	/** Answers one request: a Map or List is sent as JSON, a String as HTML, a byte[] as a file. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by a handler (or by Req.user()) to answer {success:false, message}. */
	public static class Failure extends RuntimeException {
		public Failure(String message) {
			super(message);
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Path SEED = Paths.get("stubs/server/seed.json");

	public final Store store;
	final Map<String, Handler> routes = new HashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Path dir;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-relay");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket front;

	/** A fresh server with a fresh store read from the seed. */
	public Backend() throws IOException {
		dir = SEED.toAbsolutePath().getParent();
		store = new Store(SEED);
		// The areas' endpoints, one line each (each area's class registers its own paths):
		LoginApi.register(this);
		ChatApi.register(this);
		CustomersApi.register(this);
		HomeApi.register(this);
		MeApi.register(this);
		DetailApi.register(this);
	}

	/**
	 * Registers a handler for a normalised path: no host, no SalesServers1_x/ prefix, no leading
	 * slash (e.g. "login/loginManager.do"). A path ending in '/' also answers every path below it.
	 */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** The envelope of the app's http/Response with success=true; put more top-level keys on it. */
	public static Map<String, Object> ok(Object datas) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", true);
		m.put("message", "操作成功");
		m.put("datas", datas);
		return m;
	}

	public static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", false);
		m.put("message", message);
		return m;
	}

	/** Keeps an uploaded file; it is served at /<relPath> and /SalesServers1_x/<relPath>. */
	public String saveFile(String relPath, byte[] data) {
		files.put(relPath, data);
		return relPath;
	}

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the port, for both proxy settings. */
	public int start(int port) throws Exception {
		InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		http = HttpServer.create(local, 0);
		https = HttpsServer.create(local, 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl(true)));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::exchange);
			s.setExecutor(worker);
			s.start();
		}
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		relays.execute(() -> {
			while (!front.isClosed()) {
				try {
					Socket s = front.accept();
					relays.execute(() -> tunnel(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
		for (Socket s : sockets) {
			close(s);
		}
		worker.shutdownNow();
		relays.shutdownNow();
	}

	/**
	 * The proxy port: a CONNECT (https) gets "200" and is relayed to the HTTPS server, anything else
	 * (absolute-form http requests) is relayed to the HTTP server as it came.
	 */
	private void tunnel(Socket s) {
		Socket inner = null;
		try {
			sockets.add(s);
			InputStream in = s.getInputStream();
			int first = in.read();
			boolean connect = first == 'C';
			inner = new Socket(InetAddress.getLoopbackAddress(),
					(connect ? https : http).getAddress().getPort());
			sockets.add(inner);
			if (connect) {
				for (int n = 0, c; n != 0x0d0a0d0a; n = (n << 8) | c) {
					if ((c = in.read()) < 0) {
						throw new IOException("closed");
					}
				}
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			} else {
				inner.getOutputStream().write(first);
			}
			Socket in2 = inner;
			relays.execute(() -> pipe(in, in2));
			inner.getInputStream().transferTo(s.getOutputStream());
		} catch (IOException e) {
			// the connection ended
		} finally {
			close(s);
			close(inner);
		}
	}

	private void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			close(to);
		}
	}

	private void close(Socket s) {
		if (s != null) {
			sockets.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** "/SalesServers1_4//login/x.do" (any host) -> "login/x.do". */
	static String normalise(String path) {
		return path.replaceAll("/{2,}", "/").replaceFirst("^/", "").replaceFirst("^SalesServers1_\\d/", "");
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = normalise(ex.getRequestURI().getPath());
			Handler h = routes.get(path);
			for (String key : routes.keySet()) {
				if (h == null && key.endsWith("/") && path.startsWith(key)) {
					h = routes.get(key);
				}
			}
			if (h == null) {
				byte[] file = file(path);
				if (file == null) {
					System.err.println("backend stand-in: no route or file for " + path);
					send(ex, 404, fail("没有这个地址: " + path));
				} else {
					send(ex, 200, file);
				}
				return;
			}
			Object body;
			try {
				body = h.handle(new Req(this, ex, path));
			} catch (Failure f) {
				body = fail(f.getMessage());
			}
			send(ex, 200, body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, fail(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private byte[] file(String path) throws IOException {
		byte[] f = files.get(path);
		Path p = dir.resolve("static").resolve(path).normalize();
		if (f == null && p.startsWith(dir.resolve("static")) && Files.isRegularFile(p)) {
			f = Files.readAllBytes(p);
		}
		return f;
	}

	private static void send(HttpExchange ex, int code, Object body) throws IOException {
		String type = "application/json;charset=UTF-8";
		byte[] data;
		if (body instanceof byte[]) {
			data = (byte[]) body;
			String guess = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
			type = guess != null ? guess : "application/octet-stream";
		} else if (body instanceof String) {
			data = ((String) body).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=UTF-8";
		} else {
			data = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** The stand-in's TLS key (stubs/server/backend.p12): to serve, or to trust as a client. */
	static SSLContext ssl(boolean serve) throws Exception {
		char[] pass = "backend".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(SEED.resolveSibling("backend.p12"))) {
			ks.load(in, pass);
		}
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		if (serve) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, pass);
			ctx.init(kmf.getKeyManagers(), null, null);
		} else {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ks);
			ctx.init(null, tmf.getTrustManagers(), null);
		}
		return ctx;
	}

	/** Lets this JVM's https connections (the app's https:// URLs) trust the stand-in's key. */
	public static void trustStandIn() throws Exception {
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl(false).getSocketFactory());
	}

	/** Points this JVM's http and https at the stand-in on the given port. */
	public static void useProxy(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	/** Starts the stand-in on args[0] or -Dbackend.port (default 8090), prints the port, runs until killed. */
	public static void main(String[] args) throws Exception {
		int port = new Backend().start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8090")));
		System.out.println("backend stand-in on 127.0.0.1:" + port + "  (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port + ")");
		Thread.currentThread().join();
	}
}
