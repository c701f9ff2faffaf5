// Stands in for the app maker's server: a small working replacement of its HTTP API, bound to 127.0.0.1.
// Content comes from the app's shipped src/main/assets/content.sql (plus stubs/server/seed.sql for what only the
// server holds: polls, deals, forecasts); everything else is what the app posts. Run: StubServer PORT [content.sql]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with a non-2xx status and the error envelope. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;
        final Map<String, Object> extra;

        ApiError(int status, String code, String message) {
            this(status, code, message, null);
        }

        ApiError(int status, String code, String message, Map<String, Object> extra) {
            super(message);
            this.status = status;
            this.code = code;
            this.extra = extra;
        }
    }

    /** A file answer instead of JSON. */
    static class Bytes {
        final byte[] data;

        Bytes(byte[] data) {
            this.data = data;
        }
    }

    static class Req {
        Matcher m;
        String method, host, token, auth, body = "";
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(int group) {
            return m.group(group);
        }

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        String f(String name) {
            return form.get(name);
        }

        JsonObject json() {
            return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    /** Thin JDBC helper: parameters always bound, rows as ordered maps (upper-case column names lower-cased). */
    static class Db {
        final Connection con;

        Db(String url) throws Exception {
            // The driver itself, not DriverManager: that hands a driver only to the class loader that registered it,
            // and tests in another Robolectric sandbox (e.g. native graphics) start their own server.
            con = new org.sqlite.JDBC().connect(url, new java.util.Properties());
        }

        void script(String sql) throws Exception {
            try (Statement st = con.createStatement()) {
                st.executeUpdate(sql);
            }
        }

        private PreparedStatement prepare(String sql, Object... args) throws Exception {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }

        List<Map<String, Object>> rows(String sql, Object... args) throws Exception {
            List<Map<String, Object>> out = new ArrayList<>();
            try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String label = md.getColumnLabel(i);
                        row.put(label.equals(label.toUpperCase()) ? label.toLowerCase() : label, rs.getObject(i));
                    }
                    out.add(row);
                }
            }
            return out;
        }

        Map<String, Object> row(String sql, Object... args) throws Exception {
            List<Map<String, Object>> rows = rows(sql, args);
            return rows.isEmpty() ? null : rows.get(0);
        }

        long num(String sql, Object... args) throws Exception {
            Map<String, Object> row = row(sql, args);
            Object v = row == null ? null : row.values().iterator().next();
            return v == null ? 0 : ((Number) v).longValue();
        }

        /** Runs an update; returns the new row id. */
        long exec(String sql, Object... args) throws Exception {
            try (PreparedStatement ps = prepare(sql, args)) {
                ps.executeUpdate();
            }
            return num("SELECT last_insert_rowid()");
        }
    }

    private final List<Object[]> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    HttpServer http;

    void route(String method, String regex, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(regex), handler});
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) over the content script in the working directory. */
    public static String start(int port) throws Exception {
        return start(port, "src/main/assets/content.sql");
    }

    /** The data folder of the server started last (content, state and uploads). */
    public static File dataDir;

    public static String start(int port, String contentSql) throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        dataDir = dir;
        StubServer server = new StubServer();
        new Api(server, dir, new String(Files.readAllBytes(Paths.get(contentSql)), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get("stubs/server/seed.sql")), StandardCharsets.UTF_8));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(args.length > 1 ? start(port, args[1]) : start(port));
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object result;
        try {
            Req r = read(ex);
            result = null;
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(r.method) && m.matches()) {
                    r.m = m;
                    result = ((Handler) route[2]).handle(r);
                    break;
                }
            }
            if (r.m == null) {
                throw new ApiError(404, "not_found", "No such endpoint");
            }
        } catch (ApiError e) {
            status = e.status;
            result = envelope(e);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = envelope(new ApiError(500, "server_error", String.valueOf(e.getMessage())));
        }
        try {
            byte[] out;
            if (result instanceof Bytes) {
                out = ((Bytes) result).data;
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                if (result instanceof Map && !((Map<?, ?>) result).containsKey("success")) {
                    ((Map<String, Object>) result).put("success", true);
                }
                out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(ApiError e) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        out.put("error", e.code);
        out.put("message", e.getMessage());
        if (e.extra != null) {
            out.putAll(e.extra);
        }
        return out;
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.token = ex.getRequestHeaders().getFirst("Token");
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            body = buf.toByteArray();
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.form);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8).trim();
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF in front of it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 2 > body.length || body[start] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, next);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
