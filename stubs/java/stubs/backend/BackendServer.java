// Stand-in for the app's own HTTP backend (passport, IM app server, pay and api hosts): an in-memory server on 127.0.0.1:80 and :443.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Routes by path (the app names the same paths under many hosts) and answers the envelope
 * {"success","code","msg","data"} with HTTP 200; state lives in Passport, Money and Teams.
 * All requests run one at a time under the class lock, so every change is atomic.
 */
public class BackendServer {

    static final Gson GSON = new Gson();
    private static final String SERVERS_KEY = "stubs.backend.servers";
    private static final char[] PASS = "backend".toCharArray();
    private static HttpServer[] servers;

    public static synchronized void start() {
        // A server bound by another class loader (another Robolectric sandbox) gives way to this one,
        // and this one starts again when its sandbox comes back.
        Object old = System.getProperties().get(SERVERS_KEY);
        if (servers != null && old == servers) {
            return;
        }
        try {
            if (old instanceof HttpServer[]) {
                for (HttpServer s : (HttpServer[]) old) {
                    s.stop(0);
                }
            }
            SSLContext ssl = sslContext();
            // Another loopback address (with a hosts file to match) lets several runs share this machine.
            String address = System.getProperty("backend.address", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            servers = new HttpServer[]{http, https};
            System.getProperties().put(SERVERS_KEY, servers);
            log("listening on " + address + ":80 and :443");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in can't start", e);
        }
    }

    /** The last SMS code sent to this phone (register or password recovery), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return Passport.lastSms.get(phone);
    }

    /** The text of the image captcha drawn last, or null. */
    public static synchronized String lastCaptcha() {
        return Passport.lastCaptcha;
    }

    /** Makes the version check offer this version (compared with the one the app sends). */
    public static synchronized void setLatestVersion(String version, boolean force) {
        Passport.latestVersion = version;
        Passport.forceUpdate = force;
    }

    /** Stands in for the tickets running out: ends every session (TGT and ST) of this phone's account. */
    public static synchronized void endSessions(String phone) {
        Passport.endSessions(Passport.byPhone.get(phone));
    }

    /** Stands in for time passing: this phone's sugar jar fell due yesterday. */
    public static synchronized void lapseJar(String phone) {
        Passport.byPhone.get(phone).jar.due = java.time.LocalDate.now().minusDays(1);
    }

    /** Stands in for the payment notice: credits the newest unpaid top-up order of this phone. */
    public static synchronized boolean markTopUpPaid(String phone) {
        return Money.markTopUpPaid(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // The server's log stands in for the user's phone (SMS codes) and works off Android too.
    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    /**
     * A self-signed key made at run time for every host of the hosts file, once per JVM; the JVM's TLS clients trust it.
     * Tests make it before the first sandbox (BackendTls), since Conscrypt takes its default trust once.
     */
    public static File tlsStore() throws Exception {
        String made = System.getProperty("backend.tls.store");
        if (made != null) {
            return new File(made);
        }
        File dir = Files.createTempDirectory("backend-tls").toFile();
        File store = new File(dir, "backend.p12");
        Set<String> names = new LinkedHashSet<>();
        names.add("localhost");
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null && new File(hosts).isFile()) {
            for (String line : Files.readAllLines(Paths.get(hosts))) {
                String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) {
            san.append(",dns:").append(n);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=backend stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "backend", "-keypass", "backend")
                .redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + new String(out, StandardCharsets.UTF_8));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", ks.getCertificate("backend"));
        File trustFile = new File(dir, "trust.p12");
        try (java.io.FileOutputStream fo = new java.io.FileOutputStream(trustFile)) {
            trust.store(fo, PASS);
        }
        // The setting, not the app: clients that verify certificates (the default context, new
        // contexts made with default trust, HttpsURLConnection) trust this key.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("backend.tls.store", store.getPath());
        return store;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tlsStore())) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        return ctx;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (BackendServer.class) {
                reply = route(req);
            }
        } catch (Exception | Error e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            reply = Reply.fail("500", "服务器错误");
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            byte[] body = reply.body;
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
        } catch (Exception e) {
            log("can't answer " + ex.getRequestURI() + ": " + e);
        } finally {
            ex.close();
        }
    }

    private static Reply route(Req r) {
        String path = r.path;
        if (path.startsWith("/m1/tickets/")) {
            return Passport.serviceTicket(r, path.substring("/m1/tickets/".length()));
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            // An installable package stands in as a small zip-headed file naming itself.
            return new Reply(200, "application/vnd.android.package-archive",
                    ("PK\u0003\u0004" + path.substring("/download/".length())).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/picture/userphoto/")) {
            return Passport.photo(path.substring("/picture/userphoto/".length()));
        }
        Reply reply = Passport.open(r);
        if (reply != null) {
            return reply;
        }
        // Everything else needs a live service ticket in the headers.
        r.user = Passport.userOf(r);
        if (r.user == null) {
            return Reply.fail("025", "登录已失效,请重新登录");
        }
        reply = Passport.signed(r);
        if (reply == null) {
            reply = Money.signed(r);
        }
        if (reply == null) {
            reply = Teams.signed(r);
        }
        return reply != null ? reply : Reply.notFound();
    }

    /** One request: path, host, headers and the form fields (urlencoded body). */
    static class Req {
        final String path;
        final String host;
        final Map<String, String> form = new HashMap<>();
        private final HttpExchange ex;
        Passport.Account user;

        Req(HttpExchange ex) throws java.io.IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            parse(uri.getRawQuery());
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** An HTTP answer; business failures are still HTTP 200 with success false. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply envelope(boolean success, String code, String msg, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("success", success);
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data);
            return json(o);
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(String msg, Object data) {
            return envelope(true, "0", msg, data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }

        static Reply ok(Object data) {
            return ok("操作成功", data);
        }

        static Reply fail(String code, String msg) {
            return envelope(false, code, msg, new JsonObject());
        }

        static Reply fail(String msg) {
            return fail("1", msg);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return text(404, "not found");
        }
    }

    /** Small JSON object builder for replies. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }
}
