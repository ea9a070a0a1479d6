/*
 * Wraps three read-only HTTP calls to a radio listing service, and reads the base address from the
 * hichannel.url system property each time. The constructor installs a Base64-based AesCipher
 * subclass in the static cipher field. buildAuthToken uses that cipher to sign the JalvemexAuth
 * header that getPlayInfo sends. Each request method builds a new DefaultHttpClient, reads the
 * body as UTF-8 and parses it as JSON. The caught failures are printed and turned into a null
 * result.
 */
package com.jalvemex.music.d;

import android.content.Context;
import android.util.Log;

import com.jalvemex.music.utility.Base64Codec;

import crypto.AbstractAesCipher;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiChannelApi {
    private Context context;
    private String tag = HiChannelApi.class.getSimpleName();

    /**
     * Static, so every HiChannelApi constructor replaces the one instance shared by all callers.
     * buildAuthToken only gets a real token after at least one constructor has run. Before that,
     * cipher is null, encrypt throws, and the catch leaves "error token".
     */
    public static AbstractAesCipher cipher;

    public HiChannelApi(Context context) {
        this.context = context;
        try {
            // The anonymous subclass supplies the three methods AbstractAesCipher leaves abstract,
            // all built on Base64Codec.
            cipher = new AbstractAesCipher() {
                // Base64-encodes the freshly encrypted data and returns the UTF-8 bytes of that
                // text. Any failure yields an empty array instead of an exception.
                @Override
                public byte[] wrapBytes(final byte[] data) {
                    byte[] value;
                    try {
                        value = new String(Base64Codec.encode(data)).getBytes("UTF-8");
                    } catch (final Exception e) {
                        value = new byte[0];
                    }
                    return value;
                }

                // This reverses wrapBytes: it Base64-decodes the UTF-8 text of data, or returns an
                // empty array on failure.
                @Override
                public byte[] unwrapBytes(final byte[] data) {
                    byte[] value;
                    try {
                        value = Base64Codec.decodeToBytes(new String(data, "UTF-8"));
                    } catch (final Exception e) {
                        value = new byte[0];
                    }
                    return value;
                }

                // Base64-decodes the given text straight to a String, with no byte-array step and
                // no failure fallback here.
                @Override
                public String transformText(final String encryptedString) {
                    return Base64Codec.decodeString(encryptedString);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "init CONTEXT");
    }

    /**
     * Builds the JalvemexAuth header value. Example: programId "12" gives 9999 - 12 = 9987, then the
     * fixed middle part, then the current epoch milliseconds, and that text goes through
     * cipher.encrypt.
     */
    protected static String buildAuthToken(String programId) {
        // The result starts as "error cid", so a programId that is not an integer, such as "abc",
        // returns that literal text instead of a token.
        String returnString = "error cid";
        int cid;
        try {
            cid = Integer.parseInt(programId);
        } catch (final NumberFormatException e) {
            return returnString;
        }
        returnString = "error token";
        // getTime() is epoch milliseconds, which do not depend on the locale passed to Calendar,
        // so the timestamp part is the same for any locale.
        Date date = Calendar.getInstance(Locale.TAIWAN).getTime();
        // A negative id raises the prefix, e.g. "-1" gives 10000.
        String preAuthToken = String.valueOf(9999 - cid) + "_suck@raDio_" + String.valueOf(date.getTime());
        try {
            returnString = cipher.encrypt(preAuthToken);
        } catch (Exception e) {
            // keeps "error token"
        }
        return returnString;
    }

    /**
     * Returns null on a network or JSON failure. Runtime exceptions not listed in the catches
     * reach the caller.
     */
    public JSONArray getChannelList() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(System.getProperty("hichannel.url", "https://hichannel.hinet.net") + "/radio/channelList.do");
        JSONArray channelList = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity, "utf-8");

            JSONObject channelListJSONObject = new JSONObject(responseString);
            // The "list" value is read as text and then parsed again as an array. A reply without
            // "list" throws JSONException and yields null.
            String channelListString = channelListJSONObject.getString("list");
            channelList = new JSONArray(channelListString);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }

    public JSONObject getPlayInfo(String channelId) {
        JSONObject result = null;
        try {

            // URLEncodedUtils percent-encodes the id, so channelId "12" becomes the query "id=12".
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("id", channelId));
            String paramString = URLEncodedUtils.format(params, "utf-8");

            String getURLWithParams = System.getProperty("hichannel.url", "https://hichannel.hinet.net") + "/radio/aplay.do?" + paramString;

            HttpGet httpGet = new HttpGet(getURLWithParams);
            HttpClient httpClient = new DefaultHttpClient();

            // The channel id doubles as the programId for the token, so a non-numeric channel id
            // sends "error cid" as the header value.
            httpGet.setHeader("JalvemexAuth", buildAuthToken(channelId));
            // The Referer points at the index page under the same configurable base URL.
            httpGet.setHeader("Referer", System.getProperty("hichannel.url", "https://hichannel.hinet.net") + "/radio/index.do");

            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            String responseString = EntityUtils.toString(resEntity, "utf-8");

            result = new JSONObject(responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends channelId as a UTF-8 URL-encoded form body in a POST rather than as a query string.
     */
    public JSONObject getProgramList(String channelId) {
        JSONObject programList = null;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("channelId", channelId));

            HttpPost httpPost = new HttpPost(System.getProperty("hichannel.url", "https://hichannel.hinet.net") + "/radio/getProgramList.do");
            HttpClient httpClient = new DefaultHttpClient();
            httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            String responseString = EntityUtils.toString(resEntity, "utf-8");

            programList = new JSONObject(responseString);
            // Logs the raw body only after it parses, so a body that is not JSON is never logged
            // here.
            Log.d("Response of GET request", responseString);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return programList;
    }

}
