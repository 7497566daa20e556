/*
 * Encodes bytes as Base64 with the Android encoder, adding no line breaks.
 */
package unnamed;

import android.util.Base64;

public class EncodingUtils {

    /** The bytes as Base64 text on one line. */
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
