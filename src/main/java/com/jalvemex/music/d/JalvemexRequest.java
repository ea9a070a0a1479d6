/*
 * Signs and sends the GET requests that JalvemexApi builds. computeSignature takes the MD5 of the
 * secret followed by every parameter value in key order. sendSignedGet stores that signature under
 * api_sig in the caller's map. It then builds the query URL and returns the body as UTF-8 text, or
 * null on a network failure. The server's scheme and authority come from the jalvemex.api.url
 * system property each time.
 */
package com.jalvemex.music.d;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.jalvemex.music.AppConstants;
import com.jalvemex.music.utility.AppLogger;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JalvemexRequest {
    private Context context;

    private static final String tag = JalvemexRequest.class.getSimpleName();

    private static final String apiKey = AppConstants.CLIENT_TOKEN;
    /**
     * The secret is only used as the start of the signature base. Neither it nor any key name is
     * ever placed in a URL.
     */
    private static final String apiSecret = AppConstants.CLIENT_ID;

    public JalvemexRequest(Context context) {
        this.context = context;
        AppLogger.logDebugToFile(tag, "init CONTEXT");
    }

    private String md5Hex(String input) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII values are hashed as UTF-8.
            digest.update(input.getBytes());
            byte hash[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255; byte -1 becomes "ff", and
                // 10 becomes "a", padded to "0a". The 16-byte digest therefore always yields 32
                // lowercase hex characters.
                String hex = Integer.toHexString(0xFF & hash[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the signature becomes the empty string.
            e.printStackTrace();
        }
        return result;
    }

    public String getApiKey() {
        return apiKey;
    }


    public String buildUrl(String authorityString, String path,
                                  Map<String, String> params) {
        // Defaults to plain http, unlike sendSignedGet, which takes its scheme from the configured
        // API URL.
        return buildUrlWithScheme(authorityString, path, params, "http");
    }

    public String buildUrlWithScheme(String authorityString, String path,
                                            Map<String, String> params,
                                            String scheme) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authorityString);
        builder.path(path);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // appendQueryParameter encodes each key and value, and the query follows the map's
                // own iteration order. A null value throws NullPointerException here.
                builder.appendQueryParameter(entry.getKey(), entry.getValue()
                        .toString());
            }
        }
        return builder.toString();
    }

    /**
     * Plain GET of a full URL; the body as text. Failures are thrown to the caller.
     */
    public String sendGetData(String url) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(new HttpGet(url));
        return EntityUtils.toString(response.getEntity(), "utf-8");
    }

    public String callJalvemexApi(Map<String, String> params) {
        // With the default property this resolves to authority "api.jalvemex.net" and path
        // "api.php".
        return sendSignedGet(params, Uri.parse(System.getProperty("jalvemex.api.url", "https://api.jalvemex.net")).getEncodedAuthority(), "api.php");
    }

    public String sendSignedGet(Map<String, String> params,
                                       String authorityString, String path) {
        // The signature is computed before api_sig is added, so it does not cover itself. Reusing
        // the same map would sign the old api_sig as one more value, which is why callers pass a
        // fresh map each time.
        String apiSig = computeSignature(params);
        params.put("api_sig", apiSig);

        // The scheme comes from the same property as the authority, so the default is https.
        String url = buildUrlWithScheme(authorityString, path, params, Uri.parse(System.getProperty("jalvemex.api.url", "https://api.jalvemex.net")).getScheme());

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        String result = null;

        try {
            HttpResponse response = httpclient.execute(request);
            HttpEntity resEntity = response.getEntity();
            result = EntityUtils.toString(resEntity, "utf-8");
            Log.d("Result of GET request", result);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null after a network failure. Callers then fail when parsing, which they treat as a null
        // result.
        return result;
    }

    public String computeSignature(Map<String, String> params) {
        // Copying into a TreeMap sorts by key. For example, {method=m, api_key=k, auth=a} iterates
        // as api_key, auth, method, so the base is secret + "k" + "a" + "m".
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<java.util.Map.Entry<String, String>> entries = sortedParams
                .entrySet();
        String sigBase = apiSecret;
        for (java.util.Map.Entry<String, String> entry : entries) {
            // Only values are appended, with no separators, and keys are never included. A null
            // value throws NullPointerException, which JalvemexApi's catch turns into a null
            // result.
            sigBase += entry.getValue().toString();
        }
        return md5Hex(sigBase);
    }
}
