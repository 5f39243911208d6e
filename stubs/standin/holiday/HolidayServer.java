package standin.holiday;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the holiday server, which can't be had here: an HTTP server on this machine that
 * serves version.txt and the holiday files the run gives it. The app fetches from it once its
 * preference preferences_holidays_server holds url().
 */
public final class HolidayServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, String> files = new HashMap<>();

    private HolidayServer(int version, String holidaysXml, String holidaysJaXml) throws IOException {
        files.put("/version.txt", version + "\n");
        files.put("/holidays.xml", holidaysXml);
        files.put("/holidays_ja.xml", holidaysJaXml);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the holidays of this version (a year greater than 2020) and the two files. */
    public static HolidayServer start(int version, String holidaysXml, String holidaysJaXml)
            throws IOException {
        return new HolidayServer(version, holidaysXml, holidaysJaXml);
    }

    /** The base URL the app fetches from. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = files.get(exchange.getRequestURI().getPath());
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
