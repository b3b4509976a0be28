// Stands in for the app's backend servers (every host name in the app's code), which can't be had:
// serves the app's API paths, web pages and stored media over HTTP and HTTPS on this machine, and
// writes the self-signed certificate, trust store and hosts file that point the app at it.
package com.velbedex.stubs.server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * start runs setup first, so keytool has written server.p12 before the HTTPS context loads it,
 * then seeds a Store from seed.json and builds an Api over it, and both servers share one daemon
 * pool. When the two ports are equal, both servers bind loopback ports and one listener forwards
 * each connection by its first byte, with 0x16 going to TLS. serve sends /files/ paths to the
 * Range-aware file method and other paths to Api handlers run under the store lock; a thrown error
 * becomes a -500 JSON reply, an unrouted path a 404. stop clears the fields, so start can run
 * again.
 */
public final class StubServer {
  /** Host names the app calls over https; www.service.example is called over both schemes. */
  static final List<String> HTTPS_HOSTS = Arrays.asList("www.feeds.example", "www.server.example", "www.news.example",
      "www.app.example", "www.service.example", "upload.video-host.example", "api.server.example",
      "www.feedserver.example", "api.service.example", "www.api-service.example", "api.weixin.qq.com");
  /** Host names the app calls over http, with the media, web page and name-check-only hosts. */
  static final List<String> HTTP_HOSTS = Arrays.asList("server.example", "www.appserver.example", "www.push-report.example",
      "www.content.example", "api.example", "www.upload-host.example", "api.loginservice.example",
      "www.login-service.example", "www.backend.example", "www.api-host.example", "www.media-server.example",
      "www.appsite.example", "www.legacy-host.example", "www.share-redirect.example");
  static final String PASS = "changeit";

  private static HttpServer http, https;
  private static ServerSocket mux;
  private static ExecutorService pool;
  private static Store store;
  private static Api api;
  private static int httpPort, httpsPort;
  private static boolean log = Boolean.getBoolean("stub.log");

  private StubServer() {
  }

  /** Where server.p12, server.crt, truststore.p12 and hosts go: -Dstub.dir, else target/stub-server. */
  public static Path dir() {
    return Paths.get(System.getProperty("stub.dir", "target/stub-server")).toAbsolutePath();
  }

  /** Writes the key store and trust store (PKCS12, password changeit) if missing, and the hosts file. */
  public static synchronized Path setup() throws IOException {
    Path d = Files.createDirectories(dir()), ks = d.resolve("server.p12"), crt = d.resolve("server.crt");
    Path ts = d.resolve("truststore.p12");
    StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost"), hosts = new StringBuilder(
        "# For -Djdk.net.hosts.file: every host name in the app's code, on this machine.\n127.0.0.1 localhost\n");
    for (String h : new LinkedHashSet<>(concat(HTTP_HOSTS, HTTPS_HOSTS))) {
      san.append(",dns:").append(h);
      hosts.append("127.0.0.1 ").append(h).append('\n');
    }
    if (!Files.exists(ks)) {
      Files.deleteIfExists(ts);
      keytool("-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
          "-dname", "CN=stub-server", "-ext", san.toString(), "-keystore", ks.toString(), "-storetype", "PKCS12");
    }
    if (!Files.exists(ts)) {
      keytool("-exportcert", "-rfc", "-alias", "stub-server", "-keystore", ks.toString(), "-file", crt.toString());
      keytool("-importcert", "-noprompt", "-alias", "stub-server", "-file", crt.toString(), "-keystore", ts.toString(),
          "-storetype", "PKCS12");
    }
    Files.write(d.resolve("hosts"), hosts.toString().getBytes(UTF_8));
    return d;
  }

  private static List<String> concat(List<String> a, List<String> b) {
    List<String> l = new ArrayList<>(a);
    l.addAll(b);
    return l;
  }

  private static void keytool(String... args) throws IOException {
    List<String> cmd = concat(Arrays.asList(System.getProperty("java.home") + "/bin/keytool"), Arrays.asList(args));
    Process p = new ProcessBuilder(concat(cmd, Arrays.asList("-storepass", PASS))).redirectErrorStream(true).start();
    String out = new String(Api.readAll(p.getInputStream()), UTF_8);
    try {
      if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    } catch (InterruptedException e) {
      throw new InterruptedIOException();
    }
  }

  /**
   * Starts HTTP on httpPort and HTTPS on httpsPort (0: any free port). Equal ports give one port
   * for both schemes: the first byte of a connection tells TLS from plain HTTP.
   */
  public static synchronized void start(int httpPort, int httpsPort) throws IOException {
    if (http != null) throw new IllegalStateException("already running");
    System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
    Path d = setup();
    InetAddress bind = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1")), lo = InetAddress.getLoopbackAddress();
    boolean one = httpPort == httpsPort;
    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    try {
      http = HttpServer.create(new InetSocketAddress(one ? lo : bind, one ? 0 : httpPort), 64);
      HttpsServer s = HttpsServer.create(new InetSocketAddress(one ? lo : bind, one ? 0 : httpsPort), 64);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl(d.resolve("server.p12"))));
      https = s;
      StubServer.httpPort = http.getAddress().getPort();
      StubServer.httpsPort = https.getAddress().getPort();
      if (one) {
        ServerSocket ss = mux = new ServerSocket(httpPort, 64, bind);
        int plain = StubServer.httpPort, tls = StubServer.httpsPort;
        pool.execute(() -> accept(ss, plain, tls));
        StubServer.httpPort = StubServer.httpsPort = mux.getLocalPort();
      }
      String media = System.getProperty("stub.mediaBase", StubServer.httpPort == 80
          ? "http://www.media-server.example/files/" : "http://127.0.0.1:" + StubServer.httpPort + "/files/");
      store = new Store(media.endsWith("/") ? media : media + "/");
      store.seed(Json.obj(readSeed()));
      api = new Api(store, "off".equals(System.getProperty("stub.dns")) ? null : dnsInfo(),
          System.getProperty("stub.versionKey", "jrzjVersion"));
      for (HttpServer h : Arrays.asList(http, https)) {
        h.createContext("/", StubServer::serve);
        h.setExecutor(pool);
        h.start();
      }
    } catch (IOException | RuntimeException e) {
      stop();
      throw e;
    }
    if (log) System.out.println("[stub-server] http " + StubServer.httpPort + ", https " + StubServer.httpsPort + ", files " + d);
  }

  public static synchronized void stop() {
    for (HttpServer h : new HttpServer[]{http, https}) if (h != null) h.stop(0);
    try {
      if (mux != null) mux.close();
    } catch (IOException ignored) {
      // closed anyway
    }
    if (pool != null) pool.shutdownNow();
    http = https = null;
    mux = null;
    pool = null;
  }

  public static int httpPort() {
    return httpPort;
  }

  public static int httpsPort() {
    return httpsPort;
  }

  /** Base URL of /files/ in the answers (-Dstub.mediaBase sets it). */
  public static String mediaBase() {
    return store.mediaBase;
  }

  /** The verify code issued to a phone number and not yet used, or null. */
  public static String verifyCode(String phone) {
    synchronized (store) {
      Store.Code c = store.codes.get(phone);
      return c == null ? null : c.code;
    }
  }

  /** The live config that getConfig answers from, e.g. to change "channelVersion" or "version". */
  public static Map<String, Object> config() {
    return store.config;
  }

  /** The HTTP-DNS list for the config: each host to this machine, on the port of its scheme. */
  private static List<Object> dnsInfo() {
    List<Object> l = new ArrayList<>();
    for (String h : new LinkedHashSet<>(concat(HTTP_HOSTS, HTTPS_HOSTS))) {
      boolean tls = HTTPS_HOSTS.contains(h);
      int port = tls ? httpsPort : httpPort;
      l.add(Json.m("dn", h, "iplist", Arrays.asList(Json.m("ip", "127.0.0.1" + (port == (tls ? 443 : 80) ? "" : ":" + port),
          "sucess", true, "validTime", 0L)), "index", 0L, "roundTimes", 0L, "ttl", "600"));
    }
    return l;
  }

  private static String readSeed() throws IOException {
    String p = System.getProperty("stub.seed");
    if (p != null) return new String(Files.readAllBytes(Paths.get(p)), UTF_8);
    try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
      if (in != null) return new String(Api.readAll(in), UTF_8);
    }
    for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
      Path f = d.resolve("stubs/server/resources/seed.json");
      if (Files.exists(f)) return new String(Files.readAllBytes(f), UTF_8);
    }
    throw new FileNotFoundException("seed.json: put stubs/server/resources on the class path or set -Dstub.seed");
  }

  private static SSLContext ssl(Path keyStore) throws IOException {
    try (InputStream in = Files.newInputStream(keyStore)) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(in, PASS.toCharArray());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, PASS.toCharArray());
      SSLContext c = SSLContext.getInstance("TLS");
      c.init(kmf.getKeyManagers(), null, null);
      return c;
    } catch (java.security.GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  // ---------------------------------------------------------------- one port for both schemes

  private static void accept(ServerSocket ss, int plain, int tls) {
    while (!ss.isClosed()) {
      try {
        Socket s = ss.accept();
        pool.execute(() -> splice(s, plain, tls));
      } catch (IOException | RuntimeException ignored) {
        // closed, or a failed accept
      }
    }
  }

  private static void splice(Socket s, int plain, int tls) {
    try (Socket in = s) {
      int first = in.getInputStream().read();
      if (first < 0) return;
      try (Socket up = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? tls : plain)) {
        up.getOutputStream().write(first);
        Thread back = new Thread(() -> pipe(up, in));
        back.setDaemon(true);
        back.start();
        pipe(in, up);
        back.join();
      }
    } catch (IOException | InterruptedException ignored) {
      // the connection ends
    }
  }

  private static void pipe(Socket from, Socket to) {
    try (InputStream in = from.getInputStream()) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
      to.shutdownOutput();
    } catch (IOException ignored) {
      // the connection ends
    }
  }

  // ---------------------------------------------------------------- requests

  private static void serve(HttpExchange ex) {
    String path = ex.getRequestURI().getPath();
    try {
      if (path.startsWith("/files/")) {
        file(ex, path.substring(7));
        return;
      }
      Api.Handler h = api.route(path);
      Object out;
      try {
        Api.Req r = new Api.Req(ex);
        synchronized (store) {
          out = h == null ? null : h.handle(r);
        }
      } catch (IOException | RuntimeException e) {
        out = Api.fail("-500", "stand-in error: " + e);
        e.printStackTrace();
      }
      String body = out instanceof String ? (String) out : Json.write(out != null ? out : Api.fail("-404", "no such path: " + path));
      if (log) System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + body.replaceAll("^(.{150}).+", "$1"));
      send(ex, out == null ? 404 : 200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
          body.getBytes(UTF_8), 0, -1);
    } catch (IOException | RuntimeException e) {
      if (log) e.printStackTrace();
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int code, String type, byte[] b, int from, int to) throws IOException {
    int len = (to < 0 ? b.length - 1 : to) - from + 1;
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, head || len <= 0 ? -1 : len);
    if (!head && len > 0) ex.getResponseBody().write(b, from, len);
  }

  /** A stored file, with Range support (an unsatisfiable range gets the whole file). */
  private static void file(HttpExchange ex, String name) throws IOException {
    Store.Blob b = store.files.get(name);
    if (b == null) {
      send(ex, 404, "text/plain", "no such file".getBytes(UTF_8), 0, -1);
      return;
    }
    long n = b.data.length, from = 0, to = n - 1;
    boolean partial = false;
    Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
    if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
      long f = m.group(1).isEmpty() ? Math.max(0, n - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
      long t = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
      partial = f <= t; // else unsatisfiable: the whole file
      if (partial) {
        from = f;
        to = t;
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
      }
    }
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    send(ex, partial ? 206 : 200, Media.contentType(name), b.data, (int) from, (int) to);
  }

  /**
   * {@code java StubServer [httpPort [httpsPort]]} (or -Dstub.http.port, -Dstub.https.port; default
   * 80 and 443), or {@code java StubServer --setup} to write only the key store, trust store and hosts file.
   */
  public static void main(String[] args) throws Exception {
    if (args.length > 0 && "--setup".equals(args[0])) {
      Path d = setup();
      System.out.println("-Djavax.net.ssl.trustStore=" + d.resolve("truststore.p12") + " -Djavax.net.ssl.trustStorePassword="
          + PASS + " -Djdk.net.hosts.file=" + d.resolve("hosts"));
      return;
    }
    log = !"false".equals(System.getProperty("stub.log"));
    start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.http.port", "80")),
        Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stub.https.port", "443")));
    Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
    Thread.currentThread().join();
  }
}
