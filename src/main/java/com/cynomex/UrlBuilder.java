package com.cynomex;

import android.content.Context;

import com.cynomex.toast.AdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the ad request URL: the app key, the device id and, when it is enabled, the targeting
 * info.
 */
public class UrlBuilder {
    private final String appKey;
    private final String deviceId;
    private final TargetingInfo targeting;

    /**
     * @param targeting
     *            the targeting info, or null for none
     */
    public UrlBuilder(Context context, String appKey, TargetingInfo targeting) {
        this.appKey = appKey;
        this.deviceId = AdUtils.getDeviceId(context);
        this.targeting = targeting;
    }

    public String buildUrl() {
        StringBuilder url = new StringBuilder(AdUtils.BASE_URL).append("ad?app_key=")
                .append(encode(appKey)).append("&device_id=").append(encode(deviceId));
        if (targeting != null && targeting.getEnabled()) {
            url.append("&age=").append(targeting.getAge())
                    .append("&gender=").append(targeting.getGender().name().toLowerCase())
                    .append("&keywords=").append(encode(targeting.getKeywords()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
