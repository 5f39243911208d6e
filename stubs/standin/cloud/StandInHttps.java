/*
 * Serves each accepted TLS connection on its own daemon thread: serve reads the request line, the
 * headers and a body of Content-Length bytes, passes an Exchange to the handler, then close writes
 * the buffered reply.
 */
package standin.cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * The HTTPS/1.1 transport of the cloud stand-in (AccountServer): one request a connection, on a
 * free port of 127.0.0.1. It sends the reply's header names as they are written, as the service
 * does: the app looks up "Cloud-Version" and "Set-Ticket" by their exact names, and the JDK's
 * HttpsServer would send them as "Cloud-version" and "Set-ticket".
 */
final class StandInHttps {

    interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    /** Header names as sent; getFirst finds a name in any case. */
    static final class Headers {
        private final Map<String, String> values = new LinkedHashMap<>();

        String getFirst(String name) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        void set(String name, String value) {
            values.put(name, value);
        }
    }

    /** One request and its reply. */
    static final class Exchange {
        private final String method;
        private final URI uri;
        private final Headers requestHeaders;
        private final byte[] body;
        private final Headers responseHeaders = new Headers();
        private final OutputStream out;
        private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        private boolean sent;
        private boolean closed;

        Exchange(String method, URI uri, Headers requestHeaders, byte[] body, OutputStream out) {
            this.method = method;
            this.uri = uri;
            this.requestHeaders = requestHeaders;
            this.body = body;
            this.out = out;
        }

        String getRequestMethod() {
            return method;
        }

        URI getRequestURI() {
            return uri;
        }

        Headers getRequestHeaders() {
            return requestHeaders;
        }

        InputStream getRequestBody() {
            return new ByteArrayInputStream(body);
        }

        Headers getResponseHeaders() {
            return responseHeaders;
        }

        /** The status line and headers; length -1 is a reply without a body. */
        void sendResponseHeaders(int status, long length) throws IOException {
            // Unlike the JDK's HttpExchange, which sends the reason phrase that matches the
            // status, this stub sends "Status" for every status but 200.
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
                    .append(status == 200 ? " OK" : " Status").append("\r\n");
            for (Map.Entry<String, String> header : responseHeaders.values.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            // The stub sends Content-Length as the given length, or 0 for -1 and for 0, whereas
            // the JDK sends a chunked body of any size when the length is 0; the body stays in
            // memory until close writes it.
            head.append("Content-Length: ").append(Math.max(0, length)).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            sent = true;
        }

        OutputStream getResponseBody() {
            return reply;
        }

        void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            if (!sent) {
                sendResponseHeaders(500, -1);
            }
            reply.writeTo(out);
            out.flush();
        }
    }

    private final ServerSocket socket;
    private final ExecutorService executor;
    private final Handler handler;

    StandInHttps(SSLContext ssl, Handler handler) throws IOException {
        this.handler = handler;
        socket = ssl.getServerSocketFactory().createServerSocket(0, 50,
                InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "AccountServer");
            thread.setDaemon(true);
            return thread;
        });
        executor.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
        executor.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                executor.execute(() -> serve(connection));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket open = connection) {
            InputStream in = new BufferedInputStream(open.getInputStream());
            String[] request = readLine(in).split(" ");
            if (request.length < 3) {
                return;
            }
            Headers headers = new Headers();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String length = headers.getFirst("Content-Length");
            byte[] body = in.readNBytes(length != null ? Integer.parseInt(length) : 0);
            OutputStream out = open.getOutputStream();
            Exchange exchange = new Exchange(request[0].toUpperCase(Locale.ROOT),
                    new URI(request[1]), headers, body, out);
            handler.handle(exchange);
            exchange.close();
        } catch (IOException | URISyntaxException | RuntimeException e) {
            // the connection ends; the app sees the request fail
        }
    }

    /** A line of the request head, without its CRLF; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
