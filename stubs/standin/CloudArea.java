/*
 * Stand-in area of the music API's cloud box, cloud playlists and announcements. The cloud box of
 * a member of data.json holds the folders (web_path) of the shared song catalogue ("vlogs"); one
 * signed up on the stand-in has an empty box. getCbWebPath counts the songs of each folder,
 * getCbMediaByWebPath lists a folder's songs, gallery.reload answers the box's size. The user's
 * cloud playlists start from "playlists" under "cloud" and are kept in memory as addPlaylist and
 * delPlaylistByPlid change them (getMyPlaylists, getPlaylistItemByPlid). The announcements
 * (getAnnounce, getMobileAppAnn) are those of "cloud" for the asked srv and type, from start on.
 * No user, an unknown playlist, an empty title or an unknown song is refused.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CloudArea {

    /** Cloud playlists by uid, then by plid: {plid, title, site, items (vlog ids)}. */
    private static final Map<String, Map<String, JSONObject>> playlists = new HashMap<String, Map<String, JSONObject>>();
    private static int lastPlid;

    static void register(HttpServer server, final String base) {
        final JSONObject data = StandInServer.data("cloud");
        try {
            JSONObject seeded = data.getJSONObject("playlists");
            for (Iterator<String> uids = seeded.keys(); uids.hasNext(); ) {
                String uid = uids.next();
                JSONArray lists = seeded.getJSONArray(uid);
                for (int i = 0; i < lists.length(); i++) {
                    add(uid, lists.getJSONObject(i).getString("title"), "cloudbox", lists.getJSONObject(i).getJSONArray("items"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // type "music": each folder of the catalogue with its number of songs.
        MusicApi.method("jalvemex.vlog.private.getCbWebPath", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                if (user == null) {
                    return null;
                }
                JSONArray folders = new JSONArray();
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (JSONObject vlog : box(user, null)) {
                    Integer count = counts.get(vlog.getString("web_path"));
                    counts.put(vlog.getString("web_path"), count == null ? 1 : count + 1);
                }
                for (Map.Entry<String, Integer> folder : counts.entrySet()) {
                    if ("music".equals(params.get("type")) && within(params, folders.length())) {
                        folders.put(new JSONObject().put("web_path", folder.getKey()).put("count", folder.getValue().toString()));
                    }
                }
                return new JSONObject().put("vlogs", folders);
            }
        });
        MusicApi.method("jalvemex.vlog.private.getCbMediaByWebPath", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                if (user == null) {
                    return null;
                }
                JSONArray vlogs = new JSONArray();
                for (JSONObject vlog : box(user, params.get("web_path"))) {
                    if (within(params, vlogs.length())) {
                        vlogs.put(StandInServer.song(vlog, base).put("duration", vlog.getString("duration")));
                    }
                }
                return new JSONObject().put("vlogs", vlogs);
            }
        });
        MusicApi.method("jalvemex.vlog.private.getMyPlaylists", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                if (user == null) {
                    return null;
                }
                JSONArray lists = new JSONArray();
                for (JSONObject list : of(user).values()) {
                    if (list.getString("site").equals(params.get("site"))) {
                        lists.put(new JSONObject().put("plid", list.getString("plid")).put("title", list.getString("title")));
                    }
                }
                return lists;
            }
        });
        MusicApi.method("jalvemex.vlog.private.getPlaylistItemByPlid", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONObject list = user == null ? null : of(user).get(params.get("plid"));
                if (list == null) {
                    return null;
                }
                JSONArray items = new JSONArray();
                JSONArray ids = list.getJSONArray("items");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject vlog = StandInServer.vlog(ids.getString(i));
                    items.put(StandInServer.song(vlog, base).put("songtime_disp", vlog.getString("duration")));
                }
                return new JSONObject().put("plid", list.getString("plid")).put("playlists", items);
            }
        });
        // items: the vlog ids, comma-separated.
        MusicApi.method("jalvemex.vlog.private.addPlaylist", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                String title = params.containsKey("title") ? params.get("title").trim() : "";
                JSONArray items = new JSONArray();
                for (String id : params.containsKey("items") ? params.get("items").split(",") : new String[0]) {
                    if (StandInServer.vlog(id.trim()) == null) {
                        return null;
                    }
                    items.put(id.trim());
                }
                if (user == null || title.isEmpty() || !params.containsKey("site") || !"vlog_id".equals(params.get("items_type"))) {
                    return null;
                }
                return new JSONObject().put("plid", add(user.getString("uid"), title, params.get("site"), items).getString("plid"));
            }
        });
        MusicApi.method("jalvemex.vlog.private.delPlaylistByPlid", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                if (user == null || of(user).remove(params.get("plid")) == null) {
                    return null;
                }
                return new JSONObject().put("plid", params.get("plid"));
            }
        });
        MusicApi.method("jalvemex.webhd.private.cloudbox.gallery.reload", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                return user == null ? null : new JSONObject().put("uid", user.getString("uid")).put("songs", box(user, null).size());
            }
        });
        MusicApi.method("jalvemex.webhd.public.getAnnounce", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                JSONArray news = news(data.getJSONArray("announce"), params);
                for (int i = 0; i < news.length(); i++) {
                    String link = news.getJSONObject(i).getString("link");
                    news.put(i, new JSONObject(news.getJSONObject(i).toString()).put("link", link.isEmpty() ? "" : base + link));
                }
                return new JSONObject().put("announce", news);
            }
        });
        MusicApi.method("jalvemex.webhd.public.getMobileAppAnn", new MusicApi.Method() {
            @Override
            public Object answer(Map<String, String> params, JSONObject user) throws Exception {
                return new JSONObject().put("mobileappann", news(data.getJSONArray("mobileappann"), params));
            }
        });
    }

    private static synchronized JSONObject add(String uid, String title, String site, JSONArray items) throws Exception {
        JSONObject list = new JSONObject().put("plid", "pl" + (++lastPlid)).put("title", title).put("site", site).put("items", items);
        if (!playlists.containsKey(uid)) {
            playlists.put(uid, new LinkedHashMap<String, JSONObject>());
        }
        playlists.get(uid).put(list.getString("plid"), list);
        return list;
    }

    private static synchronized Map<String, JSONObject> of(JSONObject user) throws Exception {
        Map<String, JSONObject> lists = playlists.get(user.getString("uid"));
        return lists == null ? new HashMap<String, JSONObject>() : lists;
    }

    /** The songs of the catalogue in this folder (all for null). */
    private static List<JSONObject> songs(String webPath) throws Exception {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        JSONArray vlogs = StandInServer.list("vlogs");
        for (int i = 0; i < vlogs.length(); i++) {
            if (webPath == null || webPath.equals(vlogs.getJSONObject(i).getString("web_path"))) {
                songs.add(vlogs.getJSONObject(i));
            }
        }
        return songs;
    }

    /** The cloud box of the members of the data file is the catalogue; one signed up here is empty. */
    private static List<JSONObject> box(JSONObject user, String webPath) throws Exception {
        JSONArray users = StandInServer.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("uid").equals(user.getString("uid"))) {
                return songs(webPath);
            }
        }
        return new ArrayList<JSONObject>();
    }

    /** limit -1 (or none) is all. */
    private static boolean within(Map<String, String> params, int count) {
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : -1;
        return limit < 0 || count < limit;
    }

    /** The items for the asked srv and type, from start on. */
    private static JSONArray news(JSONArray all, Map<String, String> params) throws Exception {
        JSONArray news = new JSONArray();
        int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
        for (int i = 0, seen = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("srv").equals(params.get("srv")) && item.getString("type").equals(params.get("type")) && seen++ >= start) {
                news.put(item);
            }
        }
        return news;
    }
}
