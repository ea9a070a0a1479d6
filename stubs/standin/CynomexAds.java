/*
 * Stand-in for the cynomex ad service: the ad pages of api.partner.example (setting
 * cynomex.api.base) and the opt-out page of user.ads.example (setting cynomex.user.base). The
 * data file's "cynomex" section holds the ad page, the opt-out page and the status that each app
 * key gets; an unknown key gets 403. The opt-out choices are kept in memory per device.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class CynomexAds {

    private static final Set<String> optedOut = new HashSet<String>();

    static void register(HttpServer server, String base) {
        System.setProperty("cynomex.api.base", base + "/cynomex/api/");
        System.setProperty("cynomex.user.base", base + "/cynomex/user/");
        // GET ad?app_key=...&device_id=...: the ad page, or the status that the key gets.
        server.createContext("/cynomex/api/ad", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = status(StandInServer.params(exchange));
                StandInServer.send(exchange, status, "text/html",
                        status == 200 ? StandInServer.data("cynomex").optString("ad") : "");
            }
        });
        // GET pref/set shows the device's choice; POST with opt_out=1 or 0 changes it.
        server.createContext("/cynomex/user/pref/set", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandInServer.params(exchange);
                String device = params.get("device_id");
                int status = status(params);
                if (device == null || !device.matches("[0-9a-zA-Z-]+")) {
                    status = 400;
                }
                if (status != 200) {
                    StandInServer.send(exchange, status, "text/html", "");
                    return;
                }
                boolean post = "POST".equals(exchange.getRequestMethod());
                synchronized (optedOut) {
                    if (post && "1".equals(params.get("opt_out"))) {
                        optedOut.add(device);
                    } else if (post && "0".equals(params.get("opt_out"))) {
                        optedOut.remove(device);
                    }
                    String page = StandInServer.data("cynomex").optString("optout");
                    StandInServer.send(exchange, 200, "text/html", page
                            .replace("{state}", optedOut.contains(device) ? "off" : "on")
                            .replace("{device_id}", device)
                            .replace("{app_key}", params.get("app_key")));
                }
            }
        });
    }

    /** 200 for a key of the data file that serves ads, its status for the others, else 403. */
    private static int status(Map<String, String> params) {
        JSONObject keys = StandInServer.data("cynomex").optJSONObject("keys");
        String key = params.get("app_key");
        return key != null && keys.has(key) ? keys.optInt(key) : 403;
    }
}
