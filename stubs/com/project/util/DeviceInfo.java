/*
 * Stand-in for the com.project utility package (not served): the device facts that
 * com.talrevex's AdRequester sends with each ad request.
 */
package com.project.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    /** The handset's model name, sent as the "mobile" parameter. */
    public String getMobile(Context context) {
        return Build.MODEL;
    }
}
