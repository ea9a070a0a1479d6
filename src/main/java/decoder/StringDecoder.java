package decoder;

import android.util.Base64;

import java.io.IOException;

/**
 * Plain Base64 decoder for XorStringDecoder, handing on to android.util.Base64.
 */
public class StringDecoder {

    public byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
