package testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import hostconfig.HostSettings;
import hostconfig.LocalServer;

/**
 * The remote server of a test: a tiny HTTP server on a free loopback port that answers GET
 * requests for a path with the bytes of a local file. The online services have their own
 * replacement server, which startOnline() starts.
 */
public final class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.start();
    }

    /** Answers GET path (any query) with the file's bytes; returns the URL of the path. */
    public String serve(String path, File file, String contentType) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return url(path);
    }

    /**
     * Copies the test resources into the folder at their own paths (e.g. "lyrics/sunrise.lrc"),
     * starts the app's replacement server (LocalServer) on it and points every online service at it.
     */
    public static LocalServer startOnline(File folder, String... resources) throws IOException {
        for (String resource : resources) {
            File target = new File(folder, resource);
            target.getParentFile().mkdirs();
            try (InputStream in = LoopbackServer.class.getResourceAsStream("/" + resource)) {
                Files.copy(in, target.toPath());
            }
        }
        LocalServer server = new LocalServer(folder, 0);
        for (String service : new String[] {HostSettings.SERVICE_LYRICS, HostSettings.SERVICE_ALBUM_ART,
                HostSettings.SERVICE_SUBTITLE, HostSettings.SERVICE_THEMES, HostSettings.SERVICE_UPDATE}) {
            HostSettings.setBaseUrl(service, server.getBaseUrl());
        }
        return server;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The request URIs (path and query) served so far. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
