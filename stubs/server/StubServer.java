// Stand-in for the app's own server and the fixed hosts it calls (login, session, tenants, apps,
// notifications, uploads, update, SSO agents, video gateway, SLS log store), doing the real work on
// what it is sent; seeded from seed.json beside it. JDK only (com.sun.net.httpserver).
// Plain HTTP on a given port and TLS on 127.0.0.1:443 (-Dstub.tlsPort) with a certificate made at
// start. Files: -Dstub.root (default stubs/server), data and the public key file under -Dstub.data
// (default target/stub-server). Run alone: see README "Server stand-in".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    static final String JSON = "application/json; charset=utf-8";
    private static final String PASS = "stubpass";
    private static volatile String sPublicKey;
    private static SSLContext sTls;

    private final File mRoot;
    private final File mData;
    private final KeyPair mKeys;
    private volatile Routes mRoutes;
    private volatile boolean mOffline;
    private HttpServer mHttp;
    private HttpsServer mHttps;
    private ExecutorService mPool;
    private int mPort;

    private StubServer(File root, File data, KeyPair keys) throws IOException {
        mRoot = root;
        mData = data;
        mKeys = keys;
        mRoutes = new Routes(root, data, keys);
    }

    /**
     * Back to the seed data (users, sessions, messages...), keeping the keys and the ports.
     */
    public void reset() throws IOException {
        mRoutes = new Routes(mRoot, mData, mKeys);
        mOffline = false;
    }

    /**
     * Off: every request is dropped unanswered, as when the device has no network.
     */
    public void offline(boolean off) {
        mOffline = off;
    }

    /**
     * Adds a record to the seed data of a kind (e.g. "messages"), as JSON, until the next reset.
     */
    public void addSeed(String kind, String json) {
        mRoutes.addSeed(kind, json);
    }

    /**
     * A client TLS context that trusts this server's certificate, as a device would once the
     * certificate is installed.
     */
    public static SSLContext clientTls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("stub.data", "target/stub-server"), "tls.p12"))) {
            store.load(in, PASS.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * Starts the server: HTTP on 127.0.0.1:port (0 picks a free one), TLS on 127.0.0.1:443.
     */
    public static StubServer start(int port) throws Exception {
        File root = new File(System.getProperty("stub.root", "stubs/server"));
        File data = new File(System.getProperty("stub.data", "target/stub-server"));
        if (!data.isDirectory() && !data.mkdirs()) throw new IOException("cannot create " + data);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        StubServer s = new StubServer(root, data, keys);
        s.listen(port);
        String pub = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        Files.write(publicKeyFile().toPath(), pub.getBytes(StandardCharsets.US_ASCII));
        sPublicKey = pub;
        return s;
    }

    private void listen(int port) throws Exception {
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        mHttp = HttpServer.create(new InetSocketAddress(lo, port), 0);
        mHttp.createContext("/", ex -> handle(ex, false));
        mHttp.setExecutor(mPool);
        mHttp.start();
        mPort = mHttp.getAddress().getPort();
        int tlsPort = Integer.getInteger("stub.tlsPort", 443);
        try {
            mHttps = HttpsServer.create(new InetSocketAddress(lo, tlsPort), 0);
            mHttps.setHttpsConfigurator(new HttpsConfigurator(tlsContext(new File(mRoot.getParentFile(), "hosts"), mData)));
            mHttps.createContext("/", ex -> handle(ex, true));
            mHttps.setExecutor(mPool);
            mHttps.start();
        } catch (Exception e) {
            System.err.println("[stub] no TLS on port " + tlsPort + ": " + e);
            mHttps = null;
        }
    }

    /**
     * Back after stop(), on the same ports, with the data it held.
     */
    public void restart() throws Exception {
        listen(port());
    }

    public void stop() {
        mHttp.stop(0);
        if (mHttps != null) mHttps.stop(0);
        mPool.shutdownNow();
    }

    public int port() {
        return mPort;
    }

    /**
     * The login public key of the last server started: Base64 X.509, like CommonDefine.RSA_PUBLIC_KEY2.
     */
    public static String publicKey() {
        return sPublicKey;
    }

    /**
     * Where start writes publicKey().
     */
    public static File publicKeyFile() {
        return new File(System.getProperty("stub.data", "target/stub-server"), "login-public-key.txt");
    }

    /**
     * The last SMS code sent, as the phone would have received it; null before any.
     */
    public String lastSmsCode() {
        return mRoutes.lastSms();
    }

    /**
     * The data the server holds (seed.json, as requests changed it), for a test to change; reset() restores it.
     */
    public Map<String, Object> data() {
        return mRoutes.data();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub] http://127.0.0.1:" + s.port() + (s.mHttps != null ? " and https on port "
                + s.mHttps.getAddress().getPort() : "") + "; login public key in " + publicKeyFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    /**
     * A self-signed certificate for the host names in stubs/hosts, made once per JVM with keytool.
     */
    private static synchronized SSLContext tlsContext(File hosts, File data) throws Exception {
        if (sTls != null) return sTls;
        StringBuilder san = new StringBuilder("dns:localhost");
        if (hosts.isFile()) {
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] f = line.trim().split("\\s+");
                for (int i = 1; i < f.length && !f[0].startsWith("#"); i++) san.append(",dns:").append(f[i]);
            }
        }
        File ks = new File(data, "tls.p12");
        // once per JVM, also when another class loader (a test sandbox) loads this class again
        if (System.getProperty("stub.tls.made") == null) {
            Files.deleteIfExists(ks.toPath());
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=app.vendor.example",
                    "-ext", "SAN=" + san, "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            System.setProperty("stub.tls.made", ks.getPath());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        sTls = ctx;
        return ctx;
    }

    private void handle(HttpExchange ex, boolean secure) {
        if (mOffline) {
            ex.close();
            return;
        }
        Result res;
        Req r = null;
        try {
            r = new Req(ex, secure);
            try {
                res = mRoutes.route(r);
            } catch (Fail f) {
                res = f.result();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Result.json(500, Routes.map("code", "server_error", "message", e.toString()));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            for (String c : r == null ? new ArrayList<String>() : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            boolean noBody = res.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    // an app package comes in ten slices over a second, as over a slow network
                    int n = res.type.endsWith("package-archive") ? 10 : 1;
                    for (int i = 0, len = res.body.length; i < n; i++) {
                        out.write(res.body, i * len / n, (i + 1) * len / n - i * len / n);
                        out.flush();
                        if (n > 1) Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + " -> " + res.status);
        } catch (IOException e) {
            System.err.println("[stub] " + e);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * One request: method, path, host, base ("scheme://host"), query, body and cookies.
     */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String host;
        final String base;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final List<String> setCookies = new ArrayList<>();

        Req(HttpExchange ex, boolean secure) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.toLowerCase();
            base = (secure ? "https://" : "http://") + host;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                    query.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            body = readAll(ex.getRequestBody());
        }

        String q(String name) {
            return query.get(name);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all == null) return null;
            for (String line : all) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Object jsonAny() {
            try {
                return Json.parse(text());
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "bad_request", "请求数据不是JSON");
            }
        }

        Map<String, Object> json() {
            Map<String, Object> m = Routes.obj(jsonAny());
            if (m == null) throw new Fail(400, "bad_request", "请求数据应为JSON对象");
            return m;
        }
    }

    static final class Result {
        final int status;
        final String type;
        final byte[] body;

        Result(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Result json(int status, Object o) {
            return new Result(status, JSON, Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Result text(String s) {
            return new Result(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * An error answer: {"code","message"} with the message meant for the user.
     */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Result result() {
            return Result.json(status, Routes.map("code", code, "message", getMessage()));
        }
    }
}
