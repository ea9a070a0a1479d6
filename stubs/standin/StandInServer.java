/*
 * Stand-in for the servers that the code names and that can't be had here (the music API, the
 * version check, the radio site, the member pages and the ad servers): one small HTTP server on
 * the JDK's com.sun.net.httpserver, on 127.0.0.1, answering from the data file standin/data.json
 * and from each request. start() points the settings (system properties) of each host at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    private static HttpServer server;
    private static String base;
    private static JSONObject data;
    private static final Map<String, String> settings = new HashMap<String, String>();

    /**
     * Starts the server once and returns its base URL, such as http://127.0.0.1:40123. Each call
     * points the settings at it again: Robolectric gives each sandbox its own copy of this class
     * and its server, while the settings (system properties) are the JVM's.
     */
    public static synchronized String start() {
        if (server == null) {
            Properties before = (Properties) System.getProperties().clone();
            try {
                data = new JSONObject(read(StandInServer.class.getResourceAsStream("data.json")));
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The pictures and sound files that the data names, under /files/.
            server.createContext("/files/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String name = exchange.getRequestURI().getPath().substring("/files/".length());
                    InputStream file = name.contains("/") ? null : StandInServer.class.getResourceAsStream("files/" + name);
                    if (file == null) {
                        send(exchange, 404, "text/plain", "not found");
                        return;
                    }
                    send(exchange, 200, name.endsWith(".png") ? "image/png" : "audio/wav", bytes(file));
                }
            });
            // Each area adds its contexts and points the settings of its hosts at base.
            MusicApi.register(server, base);
            CynomexAds.register(server, base);
            TalrevexAdServer.register(server, base);
            VersionArea.register(server, base);
            AccountArea.register(server, base);
            SearchArea.register(server, base);
            RadioArea.register(server, base);
            VlogArea.register(server, base);
            CloudArea.register(server, base);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (!System.getProperty(name).equals(before.getProperty(name))) {
                    settings.put(name, System.getProperty(name));
                }
            }
            server.start();
        }
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        return base;
    }

    /** The section of the data file with this name. */
    static JSONObject data(String section) {
        return data.optJSONObject(section);
    }

    /** The list of the data file with this name (users, vlogs). */
    static JSONArray list(String section) {
        return data.optJSONArray(section);
    }

    /** The song of the catalogue with this vlog_id, or null. */
    static JSONObject vlog(String id) {
        JSONArray vlogs = list("vlogs");
        for (int i = 0; i < vlogs.length(); i++) {
            if (vlogs.optJSONObject(i).optString("vlog_id").equals(id)) {
                return vlogs.optJSONObject(i);
            }
        }
        return null;
    }

    /** The fields of a song that the app reads, with the cover as a full URL. */
    static JSONObject song(JSONObject vlog, String base) throws Exception {
        JSONObject song = new JSONObject();
        for (String name : new String[] {"vlog_id", "title", "artist", "album", "album_artist", "year", "genre", "composer", "lyrics"}) {
            song.put(name, vlog.getString(name));
        }
        return song.put("cover", base + vlog.getString("cover"));
    }

    /** The query and the url-encoded form body of a request, as one map. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        return params;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=utf-8", body.getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
