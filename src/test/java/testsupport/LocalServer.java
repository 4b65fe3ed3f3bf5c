package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP server on 127.0.0.1 that stands in for the app's outside servers in tests. The
 * code's own addresses reach it through {@link #redirect(String)}: every http or https request that
 * java.net.URL opens for that host goes to this server instead, with the same path and query.
 */
public final class LocalServer implements AutoCloseable {
    private static final String PREFIX = "testsupport.redirect.";
    private final HttpServer server;
    private final List<String> hosts = new ArrayList<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /** Answers requests under path with the given status and body. */
    public LocalServer respond(String path, int status, String body) {
        return handle(path, exchange -> send(exchange, status, body.getBytes(StandardCharsets.UTF_8)));
    }

    public LocalServer handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends every http and https request for host to this server until close. */
    public LocalServer redirect(String host) {
        Redirector.install();
        System.setProperty(PREFIX + host, "127.0.0.1:" + server.getAddress().getPort());
        hosts.add(host);
        return this;
    }

    @Override
    public void close() {
        for (String host : hosts) {
            System.clearProperty(PREFIX + host);
        }
        server.stop(0);
    }

    /**
     * Installed once a JVM (Robolectric's sandboxes load this class again, so the flag is a system
     * property); reads the redirects from system properties so that every sandbox shares them.
     */
    private static final class Redirector extends URLStreamHandler {
        private final URL base;

        private Redirector(URL base) {
            this.base = base;
        }

        static synchronized void install() {
            if (System.getProperty(PREFIX + "installed") != null) {
                return;
            }
            try {
                URL http = new URL("http://localhost/");
                URL https = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Redirector(http)
                        : "https".equals(protocol) ? new Redirector(https) : null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(PREFIX + "installed", "true");
        }

        private URL target(URL u) throws IOException {
            String to = System.getProperty(PREFIX + u.getHost());
            // new URL(context, spec) takes the context's handler: the JDK's own one.
            return to == null ? new URL(base, u.toExternalForm()) : new URL(base, "http://" + to + u.getFile());
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            return target(u).openConnection(proxy);
        }
    }
}
