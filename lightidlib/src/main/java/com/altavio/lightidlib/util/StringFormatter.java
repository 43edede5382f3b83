/*
 * Small string helpers: a blank test, an MD5 hex digest and locale-aware formatting.
 */
package com.altavio.lightidlib.util;

import java.security.MessageDigest;
import java.util.Locale;

public class StringFormatter {
    public static boolean isBlank(String text) {
        // True for null, empty or whitespace-only text.
        return null == text || 0 == text.trim().length();
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            // Each char is narrowed to its low 8 bits, so text beyond Latin-1 hashes differently
            // from its UTF-8 bytes.
            char[] chars = string.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
            StringBuffer hexString = new StringBuffer();
            hash = MessageDigest.getInstance("MD5").digest(bytes);

            for (int i = 0; i < hash.length; i++) {
                // Pads single-digit bytes so the result is always 32 lowercase hex characters;
                // 0x0a becomes 0a, not a.
                if ((0xFF & hash[i]) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }

            return hexString.toString();
        } catch (Exception e) {
            // A null input fails above and null is returned.
            Logger.printException(e);
        }
        return null;
    }

    public static String format(String format, Object... args) {
        // Uses the device's default locale, so digits and decimal separators follow the user's
        // settings.
        return String.format(Locale.getDefault(), format, args);
    }
}
