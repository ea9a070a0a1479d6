package com.jalvemex.music.utility;

import java.io.IOException;

public class XorStringDecoder {

    private byte[] decodeBytes(String s) {
        try {
            return new decoder.StringDecoder().decode(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // XORs the data with the key, repeating the key as needed
    private byte[] xorBytes(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The output keeps the data's length. A 2-byte key over 5 data bytes uses key bytes
            // 0,1,0,1,0.
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public String decrypt(String value, String key) {
        // Both conversions use the platform default charset.
        return new String(xorBytes(decodeBytes(value), key.getBytes()));
    }

    /**
     * The reverse of decrypt: XORs the text with the key and Base64-encodes the result.
     */
    public String encrypt(String value, String key) throws XorDecoderException {
        return android.util.Base64.encodeToString(xorBytes(value.getBytes(), key.getBytes()), android.util.Base64.NO_WRAP);
    }

    public static class XorDecoderException extends Exception {
        public XorDecoderException(String message) {
            super(message);
        }
    }
}
