/*
 * Stand-in for the signed music API (api.php): part of the stand-in server. It refuses a request
 * whose api_key or api_sig is wrong (api_sig = md5 of the secret and the values in key order) or
 * whose method it doesn't know. Each area adds its methods with method(); the answers come from
 * the data file and the request, and a method that needs a signed-in user gets the user of the
 * auth token (null for none).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MusicApi {

    /** One API method: the rsp of a signed request, or null for a failure. */
    interface Method {
        Object answer(Map<String, String> params, JSONObject user) throws Exception;
    }

    private static final Map<String, Method> methods = new HashMap<String, Method>();
    /** Users by the access tokens handed out, kept in memory. */
    static final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();

    static void register(HttpServer server, String base) {
        System.setProperty("jalvemex.api.url", base);
        server.createContext("/api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.send(exchange, 200, "application/json", answer(StandInServer.params(exchange)));
            }
        });
    }

    static void method(String name, Method method) {
        methods.put(name, method);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String answer(Map<String, String> params) {
        try {
            JSONObject api = StandInServer.data("api");
            String sig = params.remove("api_sig");
            StringBuilder base = new StringBuilder(api.getString("secret"));
            for (String value : new TreeMap<String, String>(params).values()) {
                base.append(value);
            }
            if (!api.getString("api_key").equals(params.get("api_key")) || !md5(base.toString()).equals(sig)) {
                return fail("invalid signature");
            }
            String name = params.get("method");
            Method method = methods.get(name);
            if (method == null) {
                return fail("unknown method");
            }
            Object rsp = method.answer(params, tokens.get(params.get("auth")));
            if (rsp == null) {
                return fail("failed");
            }
            return new JSONObject().put("ok", "true").put("stat", "ok").put("rsp", rsp).toString();
        } catch (Exception e) {
            return fail(e.toString());
        }
    }

    private static String fail(String message) {
        try {
            return new JSONObject().put("ok", "false").put("stat", "fail").put("err", message).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
