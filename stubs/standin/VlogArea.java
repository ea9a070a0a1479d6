/*
 * Stand-in area of the music API's song files: the methods jalvemex.vlog.private.getVlog and
 * jalvemex.vlog.cooperate.getVlog, which answer a signed-in user's vlog_id with the URL of the
 * song's file (rsp.video_url), taken from the shared song catalogue ("vlogs" in data.json) and
 * served under /files/. No user, or a vlog_id that the catalogue doesn't hold, is refused.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.json.JSONObject;

class VlogArea {

    static void register(HttpServer server, final String base) {
        MusicApi.Method getVlog = new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONObject vlog = StandInServer.vlog(params.get("vlog_id"));
                return user == null || vlog == null ? null : new JSONObject().put("vlog_id", vlog.getString("vlog_id"))
                        .put("video_url", base + "/files/" + vlog.getString("file"));
            }
        };
        MusicApi.method("jalvemex.vlog.private.getVlog", getVlog);
        MusicApi.method("jalvemex.vlog.cooperate.getVlog", getVlog);
    }
}
