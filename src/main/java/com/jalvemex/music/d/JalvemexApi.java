/*
 * Issues signed calls to the api.php endpoint on the server named by the jalvemex.api.url
 * property, one method per remote method name. Each method fills a map with api_key from
 * JalvemexRequest, the user's access token from UserSession under "auth", a "method" name and its
 * own arguments. It then hands the map to callJalvemexApi, which signs and sends it. Most replies
 * carry their payload in "rsp" as text holding JSON, which is parsed a second time. A few methods
 * read "ok" or a nested object instead. checkVersion is the one unsigned call and goes to a
 * different URL.
 */
package com.jalvemex.music.d;

import android.content.Context;
import android.util.Log;

import com.jalvemex.music.UserSession;
import com.jalvemex.music.database.MusicDao;

import java.io.IOException;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around signed api.jalvemex.net calls. Each method builds a fresh TreeMap per call because
 * callJalvemexApi adds api_sig into the map it is given. Every failure is logged and turned into a
 * null return, including a null parameter value that makes signing throw.
 */
public class JalvemexApi {
    private JalvemexRequest requester;
    /**
     * Static and reset to false by every constructor, so one instance cannot leave verbose logging
     * on for another. It only gates the Log.i calls in getVlogVideoUrl, getMediaByWebPath and the
     * two announcement methods.
     */
    private static boolean debug;
    private UserSession authStore;
    private MusicDao localStore;
    private Context context;

    public JalvemexApi(Context context) {
        // Each JalvemexApi creates its own JalvemexRequest, UserSession and MusicDao from the same
        // Context. Any access token stored through UserSession is read again on every call.
        initDependencies(context);
        debug = false;
        this.context = context;
    }

    private void initDependencies(Context context) {
        this.requester = new JalvemexRequest(context);
        this.authStore = new UserSession(context);
        this.localStore = new MusicDao(context);
    }

    // jalvemex.vlog.private.addPlaylist

    public Boolean addPlaylist(String title, String videoId, String site) {
        TreeMap<String, String> params;
        // A Boolean rather than a boolean, so a null result (call or parse failed) differs from
        // false (server answered with ok false).
        Boolean result = null;

        try {
            String response;

            params = new TreeMap<String, String>();
            // Every parameter must be put before callJalvemexApi, because the signature covers
            // exactly the values present at that moment. A null access token or a null argument
            // makes signing throw, and the method returns null.
            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.private.addPlaylist");
            params.put("title", title);
            params.put("items", videoId);
            params.put("site", site);
            params.put("items_type", "vlog_id");
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            // getBoolean also accepts the strings "true" and "false". Any other "ok" value throws
            // and leaves null.
            result = jsonObject.getBoolean("ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    // jalvemex.webhd.private.cloudbox.gallery.reload
    public String reloadGallery() {
        TreeMap<String, String> params;
        String result = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.webhd.private.cloudbox.gallery.reload");
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            // "ok" is read as text, so a boolean true in the reply comes back as the string
            // "true", and a missing "ok" yields null.
            result = jsonObject.getString("ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // jalvemex.vlog.cooperate.getVlog & jalvemex.vlog.private.getVlog
    /**
     * vlogType = 0 -> jalvemex.vlog.private.getVlog
     * vlogType = 1 -> jalvemex.vlog.cooperate.getVlog
     */
    public String getVlogVideoUrl(String vlogId, int vlogType) {
        TreeMap<String, String> params;
        String returnString = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("auth", authStore.getAccessToken());

            // Any vlogType other than 0 or 1 still sends the call, but with neither "method" nor
            // "vlog_id". It returns a URL only if the reply still holds rsp.video_url, and
            // otherwise returns null.
            if(vlogType == 0) {
                params.put("method", "jalvemex.vlog.private.getVlog");
                params.put("vlog_id", vlogId);
            }
            else if(vlogType == 1) {
                params.put("method", "jalvemex.vlog.cooperate.getVlog");
                params.put("vlog_id", vlogId);
            }

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            // "rsp" is text holding a JSON object, so it is parsed again before video_url is read
            // from it.
            String rspString = jsonObject.getString("rsp");
            if(debug) Log.i("rsp", rspString);
            jsonObject = new JSONObject(rspString);
            returnString = jsonObject.getString("video_url");

            if(debug) Log.i("url: ", returnString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

    // jalvemex.vlog.private.getCbWebPath
    public JSONArray getWebPathVlogs(String webPathId) {
        TreeMap<String, String> params;
        JSONArray returnJSONArray = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.private.getCbWebPath");
            // The web path id is sent under the key "type", not "web_path" as in
            // getMediaByWebPath. The signature covers it either way, because only the values are
            // signed.
            params.put("type", webPathId);
            params.put("auth", authStore.getAccessToken());
            params.put("limit", "-1");

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            String rsp = jsonObject.getString("rsp");
            jsonObject = new JSONObject(rsp);
            // The array sits under rsp.vlogs, where rsp is itself JSON text. Missing keys at
            // either level throw and give null.
            String vlogString = jsonObject.getString("vlogs");

            returnJSONArray = new JSONArray(vlogString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJSONArray;
    }

    public JSONArray getMediaByWebPath(String webPathId, String mediaType) {
        TreeMap<String, String> params;
        JSONArray returnJSONArray = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("auth", authStore.getAccessToken());
            params.put("method", "jalvemex.vlog.private.getCbMediaByWebPath");
            params.put("web_path", webPathId);
            params.put("media_type", mediaType);
            params.put("limit", "-1");

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            String rsp = jsonObject.getString("rsp");
            jsonObject = new JSONObject(rsp);
            // Same reply shape as getWebPathVlogs: the media list is read from the "vlogs" key
            // even when mediaType asks for another kind of media.
            String vlogString = jsonObject.getString("vlogs");

            returnJSONArray = new JSONArray(vlogString);
            if(debug) Log.i("JalvemexLibrary", returnJSONArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJSONArray;
    }

    // jalvemex.my.private.getQuotaCardLog
    public String getQuotaCardLog(String pcode) {
        TreeMap<String, String> params;
        String returnString = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.my.private.getQuotaCardLog");
            params.put("auth", authStore.getAccessToken());
            params.put("pcode", pcode);

            response = requester.callJalvemexApi(params);

            JSONObject result = new JSONObject(response);

            // "ok" is compared as text, so any value other than "true" leaves the result null, as
            // does a failure. Here "rsp" must already be a nested object, not text holding JSON as
            // in most other methods.
            if (result.getString("ok").equals("true")){
                JSONObject rsp = result.getJSONObject("rsp");
                // Returns the "got" field as text.
                returnString = rsp.getString("got");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

    // jalvemex.webhd.public.getAnnounce
    public JSONArray getAnnouncements() {
        TreeMap<String, String> params;
        JSONArray announcements = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("auth", authStore.getAccessToken());
            params.put("method", "jalvemex.webhd.public.getAnnounce");
            params.put("srv", "music");
            params.put("start", "0");
            // This call sends type "and", while getMobileAppAnnouncements sends "android".
            // Otherwise the two requests differ only in method name and in the reply key they
            // read.
            params.put("type", "and");

            response = requester.callJalvemexApi(params);

            JSONObject result = new JSONObject(response);

            String rspString = result.getString("rsp");
            JSONObject rsp = new JSONObject(rspString);
            String announcementsString = rsp.getString("announce");

            // The list comes from rsp.announce. An empty list in the reply gives an empty
            // JSONArray, not null.
            announcements = new JSONArray(announcementsString);
            if(debug) Log.i("JalvemexLibrary", announcements.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return announcements;
    }

    // jalvemex.webhd.public.getMobileAppAnn
    public JSONArray getMobileAppAnnouncements() {
        TreeMap<String, String> params;
        JSONArray announcements = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("auth", authStore.getAccessToken());
            params.put("method", "jalvemex.webhd.public.getMobileAppAnn");
            params.put("srv", "music");
            params.put("start", "0");
            params.put("type", "android");

            response = requester.callJalvemexApi(params);

            JSONObject result = new JSONObject(response);

            String rspString = result.getString("rsp");
            JSONObject rsp = new JSONObject(rspString);
            // The reply key is "mobileappann" rather than "announce".
            String announcementsString = rsp.getString("mobileappann");

            announcements = new JSONArray(announcementsString);
            if(debug) Log.i("JalvemexLibrary", announcements.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return announcements;
    }

    // jalvemex.my.private.addQuotaByCode
    public JSONObject addQuotaByCode(String pcode) {
        TreeMap<String, String> params;
        JSONObject rsp = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.my.private.addQuotaByCode");
            params.put("auth", authStore.getAccessToken());
            params.put("pcode", pcode);

            response = requester.callJalvemexApi(params);

            JSONObject result = new JSONObject(response);
            // The whole rsp object is returned only when "ok" is the text "true", so callers
            // cannot tell a rejected code from a network failure; both give null.
            if (result.getString("ok").equals("true")){
                rsp = result.getJSONObject("rsp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsp;
    }

    // jalvemex.vlog.public.searchVlogs
    public JSONArray searchVlogs(String keyword) {
        TreeMap<String, String> params;
        JSONArray vlogs = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.public.searchVlogs");
            params.put("stype", "title");
            params.put("q", keyword);
            params.put("s", "pop");
            params.put("type", "1");
            // These fixed values are part of the signed map, so adding or changing one changes
            // api_sig as well.
            params.put("limit", "100");
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonResponse = new JSONObject(response);
            String rspString = jsonResponse.getString("rsp");
            JSONObject rsp = new JSONObject(rspString);
            String vlogsString = rsp.getString("vlogs");

            vlogs = new JSONArray(vlogsString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vlogs;
    }

    // jalvemex.my.private.setSSOLogin
    public JSONObject setSsoLogin() {
        TreeMap<String, String> params;
        JSONObject rsp = null;
        try {
            String response;

            params = new TreeMap<String, String>();

            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.my.private.setSSOLogin");
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject result = new JSONObject(response);

            String rspString = result.getString("rsp");
            // The rsp text is parsed and returned whole, and "ok" is not checked here.
            rsp = new JSONObject(rspString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsp;
    }

    // jalvemex.vlog.private.getMyPlaylists

    public JSONArray getMyPlaylists(String playlistType) {
        TreeMap<String, String> params;
        JSONArray playlists = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.private.getMyPlaylists");
            params.put("site", playlistType);
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            String rspString = jsonObject.getString("rsp");
            // Here the rsp text holds an array directly, not an object with a named list inside.
            playlists = new JSONArray(rspString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playlists;
    }

    // OTHER REQUEST

    // "http://sync.hamicloud.net/_api/checkVerCbMusic.php?platform=Android"
    public JSONObject checkVersion() {
        // This is an unsigned GET to the version-check URL (setting jalvemex.version.url), so no api_key or auth is sent. Only JSON and I/O
        // failures are caught.
        JSONObject result = null;
        try {
            HttpGet httpGet = new HttpGet(System.getProperty("jalvemex.version.url", "http://sync.hamicloud.net/_api/checkVerCbMusic.php") + "?platform=Android");
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();

            String responseString = EntityUtils.toString(resEntity, "utf-8");
            result = new JSONObject(responseString);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONArray getPlaylistItems(String plid) {
        TreeMap<String, String> params;
        JSONArray playlists = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.private.getPlaylistItemByPlid");
            params.put("plid", plid);
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            String rspString = jsonObject.getString("rsp");
            JSONObject rsp = new JSONObject(rspString);
            // Items come from rsp.playlists, where rsp is JSON text parsed a second time.
            String plString = rsp.getString("playlists");

            playlists = new JSONArray(plString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playlists;
    }

    public JSONObject deletePlaylist(String plid) {
        TreeMap<String, String> params;
        JSONObject returnJSONObject = null;
        try {
            String response;

            params = new TreeMap<String, String>();
            params.put("api_key", requester.getApiKey());
            params.put("method", "jalvemex.vlog.private.delPlaylistByPlid");
            params.put("plid", plid);
            params.put("auth", authStore.getAccessToken());

            response = requester.callJalvemexApi(params);

            JSONObject jsonObject = new JSONObject(response);
            String rspString = jsonObject.getString("rsp");
            // Returns the parsed rsp object without checking "ok", so the caller must inspect it
            // to learn whether the delete succeeded.
            returnJSONObject = new JSONObject(rspString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJSONObject;
    }
}
