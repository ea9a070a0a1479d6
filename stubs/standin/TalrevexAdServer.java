/*
 * Stand-in for the com.talrevex ad server (adWeb/ad), an area of StandInServer: it answers
 * {"data":[...]} with the ads of data.json's "talrevex" section whose materialType is the
 * request's, for a service code that the section knows; any other request gets empty data. It
 * also serves the images (standin/talrevex/*.png) and pages that those ads name by path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TalrevexAdServer {

    static void register(HttpServer server, final String base) {
        server.createContext("/adWeb/ad", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    StandInServer.send(exchange, 200, "application/json", ads(StandInServer.params(exchange), base));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/talrevex/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/talrevex/".length());
                String page = StandInServer.data("talrevex").optJSONObject("pages").optString(name, null);
                InputStream image = name.endsWith(".png") && !name.contains("/")
                        ? TalrevexAdServer.class.getResourceAsStream("talrevex/" + name) : null;
                if (page != null) {
                    StandInServer.send(exchange, 200, "text/html", page);
                } else if (image == null) {
                    StandInServer.send(exchange, 404, "text/plain", "no such file: " + name);
                } else {
                    StandInServer.send(exchange, 200, "image/png", StandInServer.bytes(image));
                }
            }
        });
        System.setProperty("talrevex.ad.url", base + "/adWeb/");
    }

    /** The ads for the request's code and materialType, with their paths made into URLs. */
    private static String ads(Map<String, String> params, String base) throws JSONException {
        JSONObject section = StandInServer.data("talrevex");
        JSONArray data = new JSONArray();
        JSONArray codes = section.getJSONArray("serviceCodes");
        boolean known = false;
        for (int i = 0; i < codes.length(); i++) {
            known |= codes.getString(i).equals(params.get("code"));
        }
        JSONArray ads = section.getJSONArray("ads");
        for (int i = 0; known && i < ads.length(); i++) {
            JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
            if (!ad.getString("materialType").equals(params.get("materialType"))) {
                continue;
            }
            for (Iterator<String> keys = ad.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (ad.getString(key).startsWith("/")) {
                    ad.put(key, base + ad.getString(key));
                }
            }
            ad.put("code", params.get("code"));
            data.put(ad);
        }
        return new JSONObject().put("data", data).toString();
    }
}
