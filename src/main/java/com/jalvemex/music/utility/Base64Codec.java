package com.jalvemex.music.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Plain Base64 in the forms that HiChannelApi's cipher uses, handing on to android.util.Base64.
 */
public class Base64Codec {

    public static byte[] decodeToBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String decodeString(String text) {
        try {
            return new String(decodeToBytes(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
