/*
 * Wraps one HttpURLConnection for a single request, created lazily through a static factory on
 * first use and routed through an HTTP proxy when a proxy host is set. Headers go onto that
 * connection as they are set, so they must be added before anything reads the response. Reading
 * the response code or body first calls closeOutput, which finishes and closes any pending body
 * writer and resets progress to the no-op. Every IOException is rethrown as the unchecked
 * HttpRequestException.
 */
package com.android.calendar.setting;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpRequest {
    private static final String[] NO_STRINGS = new String[0];
    /**
     * Static, so every request in the process opens its connection through the same factory.
     */
    private static HttpConnectionFactory connectionFactory = HttpConnectionFactory.DEFAULT;
    /**
     * Created by the first getConnection call and kept for the life of this request.
     */
    private HttpURLConnection connection = null;
    private final String method;

    private final URL url;
    /**
     * Body writer; closeOutput closes it and sets it to null, so a repeat call skips it.
     */
    private CharsetOutputStream writer;
    /**
     * When set, closeOutput writes the closing multipart boundary before closing the writer.
     */
    private boolean multipart;
    /**
     * A non-null host makes createConnection go through an HTTP proxy at this host and proxyPort.
     */
    private String proxyHost;
    private int proxyPort;
    /**
     * When true, an IOException from closing the writer is swallowed instead of thrown.
     */
    private boolean ignoreCloseErrors = true;
    /**
     * When true, stream() wraps a gzip-encoded response in a GZIPInputStream.
     */
    private boolean uncompress = false;
    private int bufferSize = 8192;
    private long contentLength = -1;
    private long uploadedBytes = 0;
    private RequestProgress progress = RequestProgress.NO_OP;

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    /**
     * The URL is parsed here, so a malformed address fails as HttpRequestException at
     * construction; no connection is created yet.
     */
    public HttpRequest(CharSequence url, String method) {
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException ex) {
            throw new HttpRequestException(ex);
        }
        this.method = method;
    }

    private Proxy createProxy() {
        // InetSocketAddress tries to resolve the host when built, and a port outside 0 to 65535
        // makes it throw IllegalArgumentException.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort));
    }

    private HttpURLConnection createConnection() {
        try {
            HttpURLConnection connection;
            if (this.proxyHost != null) {
                connection = connectionFactory.openConnection(
                        this.url, createProxy());
            } else {
                connection = connectionFactory.openConnection(this.url);
            }
            // A method name HttpURLConnection does not accept raises ProtocolException, an
            // IOException, which surfaces as HttpRequestException.
            connection.setRequestMethod(this.method);
            return connection;
        } catch (IOException ex) {
            throw new HttpRequestException(ex);
        }
    }

    @Override
    public String toString() {
        // Both parts come from getConnection, so printing a request creates its connection object
        // if none exists yet.
        return this.getMethod() + ' ' + this.getUrl();
    }


    public HttpURLConnection getConnection() {
        // Without this check each call would open a fresh connection and lose headers already set
        // on the earlier one.
        if (this.connection == null) {
            this.connection = createConnection();
        }
        return this.connection;
    }

    public int getResponseCode() {
        try {
            // The body must be finished before the code is read, since reading it sends the
            // request.
            closeOutput();

            return getConnection().getResponseCode();
        } catch (IOException ex) {
            throw new HttpRequestException(ex);
        }
    }

    /**
     * The response body, ungzipped when uncompress is set and the server sent gzip. A failed
     * connection or an error status throws HttpRequestException.
     */
    public InputStream stream() {
        try {
            closeOutput();
            InputStream stream = getConnection().getInputStream();
            // The encoding is read after getInputStream, once response headers are in; with
            // uncompress false a gzip body is returned still compressed.
            if (this.uncompress && "gzip".equals(getConnection().getContentEncoding())) {
                stream = new GZIPInputStream(stream);
            }
            return stream;
        } catch (IOException ex) {
            throw new HttpRequestException(ex);
        }
    }

    public boolean isOk() {
        // Any other status, including other 2xx codes, gives false.
        return HttpURLConnection.HTTP_OK == getResponseCode();
    }

    /**
     * Set the uncompress flag
     *
     * @return this request
     */
    public HttpRequest setUncompress(boolean uncompress) {
        this.uncompress = uncompress;
        return this;
    }

    /**
     * Set header name to value
     *
     * @return this request
     */
    public HttpRequest header(String name, String value) {
        // HttpURLConnection rejects header changes once connected, so all headers must be set
        // before getResponseCode.
        this.getConnection().setRequestProperty(name, value);
        return this;
    }

    /**
     * Set the 'Accept-Encoding' header to given value
     *
     * @return this request
     */
    public HttpRequest acceptEncoding(String acceptEncoding) {
        return header("Accept-Encoding", acceptEncoding);
    }

    /**
     * Set the 'Accept-Encoding' header to 'gzip'
     *
     * @return this request
     */
    public HttpRequest acceptGzip() {
        return acceptEncoding("gzip");
    }

    /**
     * Set the 'Accept' header to given value
     *
     * @return this request
     */
    public HttpRequest accept(String accept) {
        return header("Accept", accept);
    }

    public HttpRequest setProgress(RequestProgress progress) {
        // Null stands for the no-op, so the progress field is never null.
        if (progress == null) {
            this.progress = RequestProgress.NO_OP;
        } else {
            this.progress = progress;
        }
        return this;
    }

    protected HttpRequest closeOutput() throws IOException {
        // Progress reporting ends once output closes, by falling back to the no-op.
        setProgress(null);
        if (this.writer != null) {
            if (this.multipart) {
                // The boundary followed by two dashes marks the end of the multipart body.
                this.writer.writeString("\r\n--00content0boundary00--\r\n");
            }
            if (this.ignoreCloseErrors) {
                try {
                    // Closing the buffered writer flushes its remaining bytes to the connection's
                    // stream first.
                    this.writer.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            } else {
                this.writer.close();
            }
            // Cleared so later calls to getResponseCode or stream neither write the boundary nor
            // close again.
            writer = null;
        }
        return this;
    }

    public URL getUrl() {
        return this.getConnection().getURL();
    }

    public String getMethod() {
        return this.getConnection().getRequestMethod();
    }
}
