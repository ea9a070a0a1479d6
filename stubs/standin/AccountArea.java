/*
 * Stand-in area of the member site and of the account methods of the music API: the member
 * sign-in check (Reg/ClientAuthentication: the user and the md5 of the password against the
 * members of data.json's "users" and those signed up here), the sign-up page (Regi/mobile_reg.jsp,
 * which adds a member in memory), the FAQ page (/qa) and the API methods getInfo, getAccessToken
 * (hands out a token in MusicApi.tokens), cloudbox.checker, getQuotaCardLog, addQuotaByCode (each
 * code once per member, kept in memory) and setSSOLogin. Its data is under "account". Settings:
 * jalvemex.member.url and jalvemex.web.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountArea {

    /** Members by uid: those of the data file and those signed up here. */
    static final Map<String, JSONObject> members = new HashMap<String, JSONObject>();
    /** "uid pcode" of each code redeemed. */
    private static final Set<String> redeemed = new HashSet<String>();

    static void register(HttpServer server, final String base) {
        final JSONObject data = StandInServer.data("account");
        JSONArray users = StandInServer.list("users");
        for (int i = 0; i < users.length(); i++) {
            members.put(users.optJSONObject(i).optString("uid"), users.optJSONObject(i));
        }
        System.setProperty("jalvemex.member.url", base);
        System.setProperty("jalvemex.web.url", base);

        // GET ?usid=...&pwd=<md5 of the password>: login_succ Y for the member whose password it is.
        server.createContext("/Reg/ClientAuthentication", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandInServer.params(exchange);
                JSONObject member = members.get(params.get("usid"));
                boolean right;
                try {
                    right = member != null && MusicApi.md5(member.getString("password")).equalsIgnoreCase(params.get("pwd"));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<auth><login_succ>" + (right ? "Y" : "N") + "</login_succ></auth>");
            }
        });
        // GET: the sign-up form. POST usid, pwd, nick_name: a new member, or the form again with
        // what is wrong.
        server.createContext("/Regi/mobile_reg.jsp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandInServer.params(exchange);
                String uid = params.containsKey("usid") ? params.get("usid").trim() : "";
                String password = params.containsKey("pwd") ? params.get("pwd") : "";
                String nickname = params.containsKey("nick_name") && !params.get("nick_name").trim().isEmpty() ? params.get("nick_name").trim() : uid;
                String error = "";
                if ("POST".equals(exchange.getRequestMethod())) {
                    if (uid.isEmpty() || password.isEmpty()) {
                        error = "Account and password are required.";
                    } else if (members.containsKey(uid)) {
                        error = "This account is taken.";
                    } else {
                        try {
                            members.put(uid, new JSONObject().put("uid", uid).put("password", password)
                                    .put("nick_name", nickname).put("avatar", "/files/avatar.png"));
                        } catch (Exception e) {
                            throw new IOException(e);
                        }
                    }
                }
                String page = "POST".equals(exchange.getRequestMethod()) && error.isEmpty() ? "signed_up" : "signup";
                String finish = params.containsKey("finish_channelurl") ? params.get("finish_channelurl") : "";
                StandInServer.send(exchange, 200, "text/html", data.optString(page).replace("{error}", error)
                        .replace("{nick_name}", nickname).replace("{finish}", finish.replace("\"", "%22")));
            }
        });
        server.createContext("/qa", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.send(exchange, 200, "text/html", data.optString("faq"));
            }
        });

        MusicApi.method("jalvemex.id.public.getInfo", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONObject member = members.get(params.get("uid"));
                return member == null ? null : new JSONObject().put("uid", member.getString("uid"))
                        .put("nick_name", member.getString("nick_name")).put("avatar_l_path", base + member.getString("avatar"));
            }
        });
        // The password comes as the app sends it: compared with the stored one encoded the same way.
        MusicApi.method("jalvemex.oauth.private.getAccessToken", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONObject member = members.get(params.get("user"));
                if (member == null || !encrypt(member.getString("password"), data.getString("xor_key")).equals(params.get("password"))) {
                    return null;
                }
                String token = UUID.randomUUID().toString();
                MusicApi.tokens.put(token, member);
                return new JSONObject().put("access_token", token).put("expire_in", data.getString("expire_in"))
                        .put("code", UUID.randomUUID().toString());
            }
        });
        MusicApi.method("jalvemex.webhd.private.cloudbox.checker", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                return user == null ? null : new JSONObject().put("uid", user.getString("uid")).put("cloudbox", "enabled");
            }
        });
        MusicApi.method("jalvemex.my.private.getQuotaCardLog", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                if (user == null || !data.getJSONObject("codes").has(params.get("pcode"))) {
                    return null;
                }
                return new JSONObject().put("got", redeemed.contains(user.getString("uid") + " " + params.get("pcode")) ? "yes" : "no");
            }
        });
        MusicApi.method("jalvemex.my.private.addQuotaByCode", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONObject code = data.getJSONObject("codes").optJSONObject(params.get("pcode"));
                if (user == null || code == null || !redeemed.add(user.getString("uid") + " " + params.get("pcode"))) {
                    return null;
                }
                return code;
            }
        });
        // The single sign-on fields that the app sets as cookies for its web pages.
        MusicApi.method("jalvemex.my.private.setSSOLogin", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                return user == null ? null : new JSONObject().put("sso_uid", user.getString("uid"))
                        .put("sso_session", UUID.randomUUID().toString());
            }
        });
    }

    /** XOR with the key, then Base64: the encoding that the app sends the password in. */
    private static String encrypt(String text, String key) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
