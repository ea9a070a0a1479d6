/*
 * Stand-in area of the version check (http://sync.hamicloud.net/_api/checkVerCbMusic.php): answers
 * the platform asked for with the version, release timestamp and force flag that data.json holds
 * under "version", in the shape {"JalvemexMusic":{"version","timestamp","force"}}; an unknown or
 * missing platform gets 404. Sets jalvemex.version.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class VersionArea {

    static void register(HttpServer server, String base) {
        server.createContext("/_api/checkVerCbMusic.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String platform = StandInServer.params(exchange).get("platform");
                JSONObject release = platform == null ? null : StandInServer.data("version").optJSONObject(platform);
                if (release == null) {
                    StandInServer.send(exchange, 404, "application/json", "{\"error\":\"unknown platform\"}");
                    return;
                }
                try {
                    StandInServer.send(exchange, 200, "application/json", new JSONObject().put("JalvemexMusic", release).toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        System.setProperty("jalvemex.version.url", base + "/_api/checkVerCbMusic.php");
    }
}
