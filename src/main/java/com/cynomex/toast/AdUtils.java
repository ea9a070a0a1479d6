package com.cynomex.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

/**
 * The ad server's address and small helpers of the ad views.
 */
public class AdUtils {
    /** The ad server: ads are requested here and their pages resolve against it. */
    public static final String BASE_URL = System.getProperty("cynomex.api.base", "http://api.partner.example/");
    /** The ad server's host, which marks the ad's own links. */
    public static final String AD_HOST = Uri.parse(BASE_URL).getHost();

    public static int dipToPixels(int dip, float scale) {
        return (int) (dip * scale + 0.5f);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's drawable of this name, or null when it has none. */
    public static Drawable loadDrawable(Context context, String name) {
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
