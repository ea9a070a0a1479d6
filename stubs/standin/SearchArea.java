/*
 * Stand-in area of the music API's song search and of the songs' web pages: the method
 * jalvemex.vlog.public.searchVlogs answers q (stype=title) with the songs of the shared catalogue
 * ("vlogs" in data.json) whose title holds q, ignoring case, at most limit of them, the cover as a
 * full URL; a blank q or another stype is refused. /play/<vlog_id> is the song's page (404 for a
 * song that the catalogue doesn't hold). Setting: jalvemex.vlog.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SearchArea {

    static void register(HttpServer server, final String base) {
        System.setProperty("jalvemex.vlog.url", base);
        MusicApi.method("jalvemex.vlog.public.searchVlogs", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                String q = params.containsKey("q") ? params.get("q").trim().toLowerCase(Locale.ROOT) : "";
                if (q.isEmpty() || !"title".equals(params.get("stype"))) {
                    return null;
                }
                int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 100;
                JSONArray catalogue = StandInServer.list("vlogs");
                JSONArray found = new JSONArray();
                for (int i = 0; i < catalogue.length() && found.length() < limit; i++) {
                    JSONObject vlog = catalogue.getJSONObject(i);
                    if (vlog.getString("title").toLowerCase(Locale.ROOT).contains(q)) {
                        found.put(StandInServer.song(vlog, base).put("duration", vlog.getString("duration")));
                    }
                }
                return new JSONObject().put("vlogs", found);
            }
        });
        server.createContext("/play/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().substring("/play/".length());
                JSONObject vlog = StandInServer.vlog(id);
                if (vlog == null) {
                    StandInServer.send(exchange, 404, "text/plain", "not found");
                } else {
                    StandInServer.send(exchange, 200, "text/html", "<html><head><title>" + vlog.optString("title")
                            + "</title></head><body><h1>" + vlog.optString("title") + "</h1><p>"
                            + vlog.optString("artist") + "</p></body></html>");
                }
            }
        });
    }
}
