/*
 * Stand-in for the app's outside servers. No machine here reaches the quote, chart, option, search,
 * screener, news-feed, economic-data, crypto and exchange-rate hosts the app's code names, nor
 * Dropbox's API, so this one small program answers the requests the app makes to them, over HTTP
 * (port 80) and HTTPS (port 443) on the address the hosts file gives those names (127.0.0.1), in
 * the forms the app's parsers read. Every answer is computed from the data files of one folder
 * (stubs/data by default; see DataSet) for what was asked, except Dropbox's, which keep the
 * uploaded files in a folder of their own (see Dropbox).
 *
 * The JVM that runs the app resolves the host names to this machine through
 * -Djdk.net.hosts.file=stubs/hosts, and trusts the server's certificate: start() makes a
 * self-signed one with the JDK's keytool, naming every host of the hosts file, and installs a
 * trust store holding it (plus the JDK's own authorities) as this JVM's default. The Dropbox SDK
 * trusts only the roots of its own resource instead, so start() also writes that resource with the
 * certificate added ahead of the SDK's jar on the class path (trustForDropboxSdk).
 *
 * start(dataDir) starts it inside a running JVM (tests, the README's start command); main runs it
 * alone: java -cp <classes> stubserver.StubServer [dataDir].
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

	/** JVM-wide marker (system properties outlive class loaders such as Robolectric's sandboxes). */
	private static final String RUNNING = "stubserver.running";
	private static final String PASSWORD = "stubserver";

	private static DataSet data;
	private static final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

	private StubServer() {
	}

	/** The default data folder: -Dstubserver.data, else stubs/data under the working directory. */
	public static File defaultDataDir() {
		String p = System.getProperty("stubserver.data");
		return new File(p != null && !p.isEmpty() ? p : "stubs/data");
	}

	/** Starts the stand-in with the default data folder. */
	public static void start() {
		start(defaultDataDir());
	}

	/**
	 * Starts the stand-in on ports 80 and 443 of the hosts file's address once per JVM and returns. Later calls (from any
	 * class loader) do nothing. If another process already serves those ports (the program started
	 * alone with the same hosts file), this JVM only installs the trust store and uses that one.
	 */
	public static synchronized void start(File dataDir) {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			System.setProperty("java.awt.headless", "true");
			File dir = dataDir != null ? dataDir : defaultDataDir();
			data = new DataSet(dir.getAbsoluteFile());
			File hostsFile = hostsFile(dir);
			List<String> hosts = readHosts(hostsFile);
			InetAddress address = InetAddress.getByName(hostsAddress(hostsFile));
			File tls = tlsDir();
			File keyStore = makeKeyStore(tls, hosts, address.getHostAddress());
			installTrust(keyStore, tls);
			SSLContext serverContext = serverContext(keyStore);
			Http.Handler router = StubServer::route;
			try {
				listen(new ServerSocket(), address, 80, false, router);
				ServerSocket tlsSocket = serverContext.getServerSocketFactory().createServerSocket();
				listen(tlsSocket, address, 443, true, router);
				log("serving " + hosts.size() + " host names on " + address.getHostAddress() + ":80 and :443 from " + data.dir);
			} catch (BindException e) {
				log("ports 80/443 are taken (" + e.getMessage() + "); using the stand-in already listening there");
				closeAll();
			}
			System.setProperty(RUNNING, address.getHostAddress());
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	/** Stops the listeners this class loader started. */
	public static synchronized void stop() {
		closeAll();
		System.clearProperty(RUNNING);
	}

	public static void main(String[] args) throws Exception {
		File dir = args.length > 0 ? new File(args[0]) : defaultDataDir();
		start(dir);
		File tls = tlsDir();
		System.out.println("Stand-in servers running. Start the app's JVM with:");
		System.out.println("  -Djdk.net.hosts.file=" + hostsFile(dir).getAbsolutePath());
		System.out.println("  -Djavax.net.ssl.trustStore=" + new File(tls, "truststore.p12").getAbsolutePath()
				+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
		System.out.println("Stop with Ctrl-C.");
		Thread.currentThread().join();
	}

	static DataSet data() {
		return data;
	}

	// ---------------------------------------------------------------- routing

	private static final YahooApi yahooApi = new YahooApi();
	private static final YahooPages yahooPages = new YahooPages();
	private static final NewsFeeds newsFeeds = new NewsFeeds();
	private static final Fred fred = new Fred();
	private static final OtherQuotes otherQuotes = new OtherQuotes();
	private static final Research research = new Research();
	private static final ChartImages chartImages = new ChartImages();
	private static Dropbox dropbox;

	private static synchronized Dropbox dropbox() {
		if (dropbox == null) {
			dropbox = new Dropbox();
		}
		return dropbox;
	}

	static Http.Response route(Http.Request r) throws Exception {
		String h = r.host;
		switch (h) {
			case "fc.yahoo.com":
			case "query1.finance.yahoo.com":
			case "query2.finance.yahoo.com":
				return yahooApi.handle(r);
			case "finance.yahoo.com":
			case "ca.finance.yahoo.com":
			case "uk.finance.yahoo.com":
				return yahooPages.handle(r);
			case "api.stlouisfed.org":
				return fred.handle(r);
			case "fred.stlouisfed.org":
			case "www.reuters.wallst.com":
			case "api.wsj.net":
			case "stockcharts.com":
			case "ichart.finance.yahoo.com":
			case "chartbigchart.factsetdigitalsolutions.com":
			case "i.ytimg.com":
				return chartImages.handle(r);
			case "min-api.cryptocompare.com":
			case "www.alphavantage.co":
			case "stooq.com":
			case "financialmodelingprep.com":
			case "bigcharts.marketwatch.com":
				return otherQuotes.handle(r);
			case "www.cnbc.com":
				return r.path.startsWith("/quotes") ? otherQuotes.handle(r) : newsFeeds.handle(r);
			case "finviz.com":
			case "www.zacks.com":
				return research.handle(r);
			case "api.dropboxapi.com":
			case "content.dropboxapi.com":
				return dropbox().handle(r);
			default:
				return newsFeeds.handle(r);
		}
	}

	// ---------------------------------------------------------------- sockets

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread t = new Thread(runnable, "stubserver");
			t.setDaemon(true);
			return t;
		}
	});

	private static void listen(ServerSocket socket, InetAddress address, int port, boolean secure, Http.Handler handler) throws IOException {
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(address, port), 100);
		if (socket instanceof SSLServerSocket) {
			((SSLServerSocket) socket).setNeedClientAuth(false);
		}
		sockets.add(socket);
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> Http.serveConnection(s, secure, handler));
				} catch (IOException e) {
					if (!socket.isClosed()) {
						log("accept failed on port " + port + ": " + e);
					}
				}
			}
		});
	}

	private static void closeAll() {
		for (ServerSocket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		sockets.clear();
	}

	// ---------------------------------------------------------------- hosts and TLS

	/** The hosts file: -Djdk.net.hosts.file when set, else stubs/hosts next to the data folder. */
	static File hostsFile(File dataDir) {
		String p = System.getProperty("jdk.net.hosts.file");
		if (p != null && !p.isEmpty()) {
			return new File(p);
		}
		File parent = dataDir.getAbsoluteFile().getParentFile();
		return new File(parent, "hosts");
	}

	/** Host names of the hosts file, without localhost. */
	static List<String> readHosts(File f) throws IOException {
		Set<String> out = new LinkedHashSet<String>();
		for (String[] parts : hostLines(f)) {
			for (int i = 1; i < parts.length; i++) {
				String h = parts[i].toLowerCase(Locale.ROOT);
				if (!h.equals("localhost")) {
					out.add(h);
				}
			}
		}
		return new ArrayList<String>(out);
	}

	/** The address the hosts file gives its names (the first line's, other than localhost's): the one to listen on. */
	static String hostsAddress(File f) throws IOException {
		for (String[] parts : hostLines(f)) {
			for (int i = 1; i < parts.length; i++) {
				if (!parts[i].equalsIgnoreCase("localhost")) {
					return parts[0];
				}
			}
		}
		return "127.0.0.1";
	}

	private static List<String[]> hostLines(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		if (!f.isFile()) {
			return out;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String l = line.trim();
			int hash = l.indexOf('#');
			if (hash >= 0) {
				l = l.substring(0, hash).trim();
			}
			String[] parts = l.split("\\s+");
			if (parts.length >= 2) {
				out.add(parts);
			}
		}
		return out;
	}

	/** Where the key and trust stores go: -Dstubserver.tls, else a folder in java.io.tmpdir. */
	static File tlsDir() {
		String p = System.getProperty("stubserver.tls");
		File dir = p != null && !p.isEmpty() ? new File(p) : new File(System.getProperty("java.io.tmpdir"), "stubserver-tls");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Runs keytool to make a self-signed key pair whose SubjectAlternativeName lists every host, unless
	 * the folder already holds one made for the same host list.
	 */
	private static File makeKeyStore(File dir, List<String> hosts, String address) throws Exception {
		StringBuilder san = new StringBuilder("SAN=ip:" + address + ",dns:localhost");
		for (String h : hosts) {
			san.append(",dns:").append(h);
		}
		String digest = hex(MessageDigest.getInstance("SHA-256").digest(san.toString().getBytes(StandardCharsets.UTF_8)));
		File keyStore = new File(dir, "server.p12");
		File stamp = new File(dir, "server.san.sha256");
		if (keyStore.isFile() && stamp.isFile()
				&& new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).trim().equals(digest)) {
			return keyStore;
		}
		keyStore.delete();
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
		List<String> cmd = new ArrayList<String>();
		String[] args = { keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=stand-in servers", "-ext", san.toString(),
				"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD };
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0 || !keyStore.isFile()) {
			throw new IOException("keytool failed: " + output);
		}
		Files.write(stamp.toPath(), digest.getBytes(StandardCharsets.UTF_8));
		return keyStore;
	}

	private static KeyStore load(File f, String type, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, password);
		}
		return ks;
	}

	private static SSLContext serverContext(File keyStore) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(keyStore, "PKCS12", PASSWORD.toCharArray()), PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Writes truststore.p12 (the JDK's authorities plus the server's certificate), points the
	 * javax.net.ssl.trustStore properties at it and makes an SSLContext built from it this JVM's
	 * default, so connections opened from now on trust the stand-in.
	 */
	private static void installTrust(File keyStore, File dir) throws Exception {
		Certificate cert = load(keyStore, "PKCS12", PASSWORD.toCharArray()).getCertificate("stubserver");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		if (cacerts.isFile()) {
			try {
				KeyStore jdk = load(cacerts, KeyStore.getDefaultType(), "changeit".toCharArray());
				for (Enumeration<String> e = jdk.aliases(); e.hasMoreElements();) {
					String alias = e.nextElement();
					if (jdk.isCertificateEntry(alias)) {
						trust.setCertificateEntry(alias, jdk.getCertificate(alias));
					}
				}
			} catch (Exception e) {
				log("JDK authorities not copied: " + e);
			}
		}
		trust.setCertificateEntry("stubserver", cert);
		File trustFile = new File(dir, "truststore.p12");
		try (OutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, PASSWORD.toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		trustForDropboxSdk(cert);
	}

	/** The resource from which the Dropbox SDK (com.dropbox.core.http.SSLConfig) takes the only roots it trusts. */
	private static final String DROPBOX_ROOTS = "com/dropbox/core/trusted-certs.raw";

	/**
	 * The Dropbox SDK sets its own socket factory on every connection, trusting only the
	 * certificates of its resource DROPBOX_ROOTS (entries of a two-byte length and the DER bytes,
	 * ended by a zero length), so it refuses the stand-in for api.dropboxapi.com and
	 * content.dropboxapi.com. When the SDK is on the class path, this writes that resource, the
	 * SDK's roots plus the server's certificate, into the class-path folder these classes come from
	 * (target/classes in the Maven build), which is searched before the SDK's jar. Nothing is
	 * written when the SDK is absent or these classes come from a jar.
	 */
	private static void trustForDropboxSdk(Certificate cert) {
		try {
			ClassLoader loader = StubServer.class.getClassLoader();
			URL here = loader == null ? null : loader.getResource("stubserver/StubServer.class");
			if (here == null || !"file".equals(here.getProtocol())) {
				return;
			}
			File classesDir = new File(here.toURI()).getParentFile().getParentFile();
			File target = new File(classesDir, DROPBOX_ROOTS);
			byte[] sdkRoots = null;
			for (Enumeration<URL> e = loader.getResources(DROPBOX_ROOTS); e.hasMoreElements();) {
				URL u = e.nextElement();
				if ("file".equals(u.getProtocol()) && new File(u.toURI()).equals(target)) {
					continue;
				}
				try (InputStream in = u.openStream()) {
					sdkRoots = in.readAllBytes();
				}
				break;
			}
			if (sdkRoots == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(sdkRoots));
			int length;
			while ((length = in.readUnsignedShort()) != 0) {
				byte[] der = new byte[length];
				in.readFully(der);
				out.write(length >> 8);
				out.write(length);
				out.write(der);
			}
			byte[] ours = cert.getEncoded();
			out.write(ours.length >> 8);
			out.write(ours.length);
			out.write(ours);
			out.write(0);
			out.write(0);
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), out.toByteArray());
		} catch (Exception e) {
			log("Dropbox SDK roots not written: " + e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static void log(String s) {
		System.err.println("[stubserver] " + s);
	}

	/** Query parameters of a request as a plain map (first values), for handlers that echo them. */
	static Map<String, String> firstValues(Http.Request r) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : r.params.keySet()) {
			m.put(k, r.param(k));
		}
		return m;
	}
}
