package standin.cloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud account's sign-in service, which can't be had here: the account server
 * (sign in and out, register with an SMS code, account info, binding an email or a phone) and
 * the sync server (the first-login record, and the calendars and events of CalendarStore, with
 * their version in the Cloud-Version header), over HTTPS on 127.0.0.1 (StandInHttps) with the
 * certificate the host hands it. Users, tickets and codes are kept in memory; each reply is
 * worked out from them. Requests arrive as the app sends them (gzip JSON, the Ticket header);
 * every reply is HTTP 200 with {"errno": N, ...}: 0 done, 1107 bad password, 1206 wrong code,
 * 1208 no such user, 1209 wrong password, 1301 bad phone, 1302 bad email, 1304 already
 * registered, 1501 captcha needed (after three wrong passwords), 1502 wrong captcha, 1601 unknown
 * ticket (also a ticket of another user for its records on the sync server). The SMS the service
 * would send is kept (smsCode), and so is each captcha (captchaText); it serves the captcha
 * images and the users' avatars (their uid's digits) as PNGs.
 */
public final class AccountServer {

    /** A user as the service keeps it. */
    public static final class User {
        public final String uid;
        public String cellphone;
        public String email;
        String password;
        String secret;
        int failures;
        String captcha;

        User(String uid, String cellphone, String email, String password) {
            this.uid = uid;
            this.cellphone = cellphone;
            this.email = email;
            this.password = password;
        }
    }

    private static final Pattern CHINA_PHONE = Pattern.compile("1[1-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern USER_PATH = Pattern.compile("users/(\\d+)/(token|email|cellphone)/");
    private static final Pattern SYNC_PATH = Pattern.compile("(\\d+)/(.*)");

    private final StandInHttps server;
    private final CalendarStore calendars = new CalendarStore();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private int nextUid = 1001;
    /** The host and port the request in hand was sent to, for the URLs handed out. */
    private String host;
    /** The sync server's version of the user's calendars, for the reply in hand, or null. */
    private String cloudVersion;

    private AccountServer(SSLContext ssl) throws IOException {
        server = new StandInHttps(ssl, this::handle);
    }

    /** Starts the service on a free port of 127.0.0.1, with ssl's certificate. */
    public static AccountServer start(SSLContext ssl) throws IOException {
        return new AccountServer(ssl);
    }

    public int port() {
        return server.port();
    }

    public void stop() throws IOException {
        server.stop();
    }

    /** The sync server's calendars and events of the users. */
    public CalendarStore calendars() {
        return calendars;
    }

    /** The code of the last SMS the service sent to this number, or null. */
    public synchronized String smsCode(String cellphone) {
        return smsCodes.get(cellphone);
    }

    /** The text of the captcha the user of this phone or email must enter now, or null. */
    public synchronized String captchaText(String account) {
        User user = find(account);
        return user != null ? user.captcha : null;
    }

    /** Adds a user with a verified phone and email, as registering does. */
    public synchronized User addUser(String cellphone, String email, String password) {
        User user = new User(String.valueOf(nextUid++), cellphone, email, password);
        users.put(user.uid, user);
        return user;
    }

    /** The user of this phone or email, or null. */
    public synchronized User user(String account) {
        return find(account);
    }

    private User find(String account) {
        for (User user : users.values()) {
            if (account.equals(user.cellphone) || account.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    private void handle(StandInHttps.Exchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/captcha/") || path.startsWith("/avatar/")) {
                String name = path.substring(path.indexOf('/', 1) + 1).replace(".png", "");
                String text;
                synchronized (this) {
                    text = path.startsWith("/avatar/") ? (users.containsKey(name) ? name : null) : captchas.get(name);
                }
                byte[] png = digitsPng(text != null ? text : "");
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(text != null ? 200 : 404, png.length);
                exchange.getResponseBody().write(png);
                return;
            }
            JSONObject body = readBody(exchange);
            String ticket = exchange.getRequestHeaders().getFirst("Ticket");
            String method = exchange.getRequestMethod();
            JSONObject reply;
            String version;
            synchronized (this) {
                host = exchange.getRequestHeaders().getFirst("Host");
                cloudVersion = null;
                if (path.startsWith("/sync/v2/")) {
                    reply = sync(method, path.substring("/sync/v2/".length()), body, ticket,
                            exchange.getRequestHeaders().getFirst("Local-Version"));
                } else if (path.startsWith("/v2/")) {
                    reply = account(method, path.substring("/v2/".length()), body, ticket);
                } else {
                    reply = errno(404);
                }
                version = cloudVersion;
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            if (version != null) {
                exchange.getResponseHeaders().set("Cloud-Version", version);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static JSONObject readBody(StandInHttps.Exchange exchange) throws IOException, JSONException {
        byte[] bytes = readAll(exchange.getRequestBody());
        // the app sends Content-Encoding gzip with every request, a body only with some
        if (bytes.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private JSONObject account(String method, String path, JSONObject body, String ticket)
            throws JSONException {
        User caller = ticket != null && tickets.containsKey(ticket) ? users.get(tickets.get(ticket)) : null;
        if (path.equals("tickets/") && method.equals("POST")) {
            return signIn(body);
        }
        if (path.equals("cellphone/") && method.equals("POST")) {
            return cellphone(body);
        }
        if (path.equals("users/") && method.equals("POST")) {
            return register(body);
        }
        if (caller == null) {
            return errno(1601);
        }
        if (path.equals("tickets/") && method.equals("DELETE")) {
            tickets.remove(ticket);
            return errno(0);
        }
        if (path.equals("w/") && method.equals("GET")) {
            int active = (caller.cellphone.isEmpty() ? 0 : 1) | (caller.email.isEmpty() ? 0 : 2);
            return errno(0).put("data", new JSONObject().put("uid", caller.uid)
                    .put("email", caller.email).put("cellphone", caller.cellphone)
                    .put("nickname", "").put("active", active)
                    .put("avatar_url", "https://" + host + "/avatar/" + caller.uid + ".png"));
        }
        if (path.equals("w/protection/") && method.equals("GET")) {
            caller.secret = code(8);
            return errno(0).put("data", new JSONObject().put("secret", caller.secret));
        }
        Matcher matcher = USER_PATH.matcher(path);
        if (!matcher.matches() || !matcher.group(1).equals(caller.uid)) {
            return errno(404);
        }
        switch (matcher.group(2) + " " + method) {
            case "token POST":
                // the secret proves the screen that asks is the user's: a code goes to their phone
                if (!body.optString("secret").equals(caller.secret)) {
                    return errno(1209);
                }
                smsCodes.put(caller.cellphone, code(6));
                return errno(0);
            case "token PUT":
                if (!matchesCode(caller.cellphone, body.optString("cellphone_code"))) {
                    return errno(1206);
                }
                String token = "K" + code(8);
                tokens.put(token, caller.uid);
                return errno(0).put("data", new JSONObject().put("token", token));
            case "email PUT": {
                JSONObject user = body.optJSONObject("user");
                JSONObject ext = body.optJSONObject("ext");
                String email = user != null ? user.optString("email") : "";
                if (ext == null || !caller.uid.equals(tokens.remove(ext.optString("token")))) {
                    return errno(1206);
                }
                if (!EMAIL.matcher(email).matches()) {
                    return errno(1302);
                }
                if (find(email) != null) {
                    return errno(1304);
                }
                caller.email = email;
                return errno(0);
            }
            case "cellphone PUT": {
                JSONObject user = body.optJSONObject("user");
                JSONObject ext = body.optJSONObject("ext");
                String cellphone = user != null ? user.optString("cellphone") : "";
                if (ext == null || !matchesCode(cellphone, ext.optString("cellphone_code"))) {
                    return errno(1206);
                }
                if (find(cellphone) != null) {
                    return errno(1304);
                }
                caller.cellphone = cellphone;
                return errno(0);
            }
            default:
                return errno(404);
        }
    }

    private JSONObject signIn(JSONObject body) throws JSONException {
        String account = body.has("cellphone") ? body.optString("cellphone") : body.optString("email");
        User user = find(account);
        if (user == null) {
            return errno(1208);
        }
        if (user.captcha != null) {
            boolean captchaRight = user.captcha.equalsIgnoreCase(body.optString("captcha"));
            if (!captchaRight || !user.password.equals(body.optString("password"))) {
                return captcha(user, captchaRight ? 1501 : 1502);
            }
        } else if (!user.password.equals(body.optString("password"))) {
            user.failures++;
            return user.failures >= 3 ? captcha(user, 1501) : errno(1209);
        }
        user.failures = 0;
        user.captcha = null;
        return ticketFor(user);
    }

    /** A new captcha for the user, handed out with this errno. */
    private JSONObject captcha(User user, int errno) throws JSONException {
        user.captcha = code(4);
        String id = code(10);
        captchas.put(id, user.captcha);
        String url = "https://" + host + "/captcha/" + id + ".png";
        return errno(errno).put("data", new JSONObject().put("captcha", url));
    }

    private JSONObject cellphone(JSONObject body) throws JSONException {
        String cellphone = body.optString("cellphone");
        String email = body.optString("email");
        if ("renew".equals(body.optString("action"))) {
            return matchesCode(cellphone, body.optString("cellphone_code")) ? errno(0) : errno(1206);
        }
        if (!validPhone(cellphone)) {
            return errno(1301);
        }
        if (body.has("email") && !EMAIL.matcher(email).matches()) {
            return errno(1302);
        }
        if (find(cellphone) != null || (body.has("email") && find(email) != null)) {
            return errno(1304);
        }
        smsCodes.put(cellphone, code(6));
        return errno(0);
    }

    private JSONObject register(JSONObject body) throws JSONException {
        JSONObject user = body.optJSONObject("user");
        JSONObject ext = body.optJSONObject("ext");
        if (user == null || ext == null) {
            return errno(1301);
        }
        String cellphone = user.optString("cellphone");
        String email = user.optString("email");
        String password = user.optString("password");
        if (!matchesCode(cellphone, ext.optString("cellphone_code"))) {
            return errno(1206);
        }
        if (password.length() < 6 || password.length() > 16) {
            return errno(1107);
        }
        if (find(cellphone) != null || find(email) != null) {
            return errno(1304);
        }
        smsCodes.remove(cellphone);
        User created = addUser(cellphone, email, password);
        return ext.optBoolean("login") ? ticketFor(created) : errno(0);
    }

    /** The sync server: a user's records under {uid}/, for a ticket of that user. */
    private JSONObject sync(String method, String path, JSONObject body, String ticket,
            String localVersion) throws JSONException {
        Matcher matcher = SYNC_PATH.matcher(path);
        if (!matcher.matches()) {
            return errno(404);
        }
        String uid = matcher.group(1);
        if (ticket == null || !uid.equals(tickets.get(ticket))) {
            return errno(1601);
        }
        switch (method + " " + matcher.group(2)) {
            case "GET u/first-login/":
                // the service learns of no agreement to sync, so it asks each sign-in
                return errno(0).put("data", new JSONObject().put("protocol_time", "0")
                        .put("user_release_check", true));
            case "GET u/version.json":
                return errno(0).put("data", new JSONObject().put("contacts", "0")
                        .put("calendar", calendars.version(uid)).put("notes", "0"));
            case "GET m/calendar/": {
                JSONObject changes = calendars.changes(uid, localVersion);
                cloudVersion = calendars.version(uid);
                return errno(0).put("data", changes);
            }
            case "POST m/calendar/sync/": {
                JSONObject answer = calendars.upload(uid, body, localVersion);
                cloudVersion = calendars.version(uid);
                return errno(0).put("data", answer);
            }
            default:
                return errno(404);
        }
    }

    private JSONObject ticketFor(User user) throws JSONException {
        String ticket = "T" + code(12);
        tickets.put(ticket, user.uid);
        return errno(0).put("data", new JSONObject()
                .put("user", new JSONObject().put("uid", user.uid)).put("ticket", ticket));
    }

    private boolean matchesCode(String cellphone, String code) {
        return code.length() >= 6 && code.equals(smsCodes.get(cellphone));
    }

    private static boolean validPhone(String cellphone) {
        // the app sends a +86 number without its code, other countries' as "+code number"
        return cellphone.startsWith("+") ? cellphone.matches("\\+\\d+ \\d{4,14}")
                : CHINA_PHONE.matcher(cellphone).matches();
    }

    private String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static JSONObject errno(int errno) throws JSONException {
        return new JSONObject().put("errno", errno);
    }

    /** Digits drawn dark on light in a 3x5 font, 4 pixels to a dot, as a PNG. */
    static byte[] digitsPng(String text) throws IOException {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};
        int scale = 4;
        int width = Math.max(1, text.length()) * 4 * scale + scale;
        int height = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int cell = (x - scale) / scale;
                int digit = cell / 4;
                int column = cell % 4;
                int row = y / scale - 1;
                boolean dark = x >= scale && digit < text.length() && column < 3 && row >= 0 && row < 5
                        && font[text.charAt(digit) - '0'].charAt(row * 3 + column) == '1';
                int shade = dark ? 0x33 : 0xEE;
                raw.write(shade);
                raw.write(shade);
                raw.write(shade);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
