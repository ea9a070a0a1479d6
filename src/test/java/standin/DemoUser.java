package standin;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the demo member signed in as LoginActivity leaves it, with an access token that the
 * stand-in knows and the session in the app's preferences (signing in itself is LoginActivity's
 * job).
 */
public class DemoUser {

    public static void signIn() throws Exception {
        String base = StandInServer.start();
        JSONObject user = StandInServer.list("users").getJSONObject(0);
        MusicApi.tokens.put("demo-token", user);
        JSONObject session = new JSONObject().put("uid", user.getString("uid")).put("pw", "")
                .put("access_token", "demo-token").put("expire_in", "3600").put("code", "demo-code")
                .put("nickname", user.getString("nick_name")).put("avatar_url", base + user.getString("avatar"));
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexAccessCache", Context.MODE_PRIVATE).edit()
                .putString("user_oauth_info", session.toString()).commit();
    }
}
