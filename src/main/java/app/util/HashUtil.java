/*
 * Produces lowercase hex digests and HMACs of strings, rejecting the MD5 and SHA-1 variants. It
 * also offers lenient number parsing with fallbacks and range clamping. Both hash and hmac encode
 * bytes through toHex.
 */
package app.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtil {
    public static String hash(String text, String algorithmName) {
        // Null or empty text returns "" before digest runs, so even hash("", "MD5") returns ""
        // rather than throwing. Text is encoded with the platform default charset.
        return TextUtils.isEmpty(text) ? "" : toHex(digest(text.getBytes(), algorithmName));
    }

    private static byte[] digest(byte[] data, String algorithmName) {
        byte[] digest = new byte[0];
        if ("MD5".equals(algorithmName)) {
            throw new IllegalArgumentException("MD5 is not allowed");
        } else if ("SHA-1".equals(algorithmName)) {
            throw new IllegalArgumentException("SHA-1 is not allowed");
        } else if (data.length < 1) {
            // This check runs after the algorithm rejections, so a banned name throws even for
            // empty data.
            return digest;
        } else {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithmName);
                messageDigest.reset();
                messageDigest.update(data);
                return messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                // An unknown algorithm is logged, and the empty array returned here makes hash
                // return "".
                Logger.logError("MathUtil", algorithmName, e);
                return digest;
            }
        }
    }

    private static String toHex(byte[] data) {
        byte[] buffer = new byte[(data.length * 2)];
        int pos = 0;
        for (byte b : data) {
            int pos2 = pos + 1;
            // The mask is needed because shifting a negative byte sign-extends. For 0xFF (-1): (b
            // >> 4) & 15 = 15 gives 'f', and b & 15 = 15 gives 'f', so the result is "ff". 0x0A
            // gives "0a".
            buffer[pos] = (byte) "0123456789abcdef".charAt((b >> 4) & 15);
            pos = pos2 + 1;
            buffer[pos2] = (byte) "0123456789abcdef".charAt(b & 15);
        }
        // Every byte written is ASCII, so the default charset decodes it unchanged.
        return new String(buffer);
    }

    public static String sha256(String text) {
        return hash(text, "SHA-256");
    }

    /**
     * Unlike hash, empty data is still signed, and a null key or data throws NullPointerException.
     */
    public static String hmac(String key, String data, String algoritm) throws NoSuchAlgorithmException, InvalidKeyException {
        if ("HmacMD5".equals(algoritm)) {
            throw new IllegalArgumentException("HmacMD5 is not allowed");
        } else if ("HmacSHA1".equals(algoritm)) {
            throw new IllegalArgumentException("HmacSHA1 is not allowed");
        } else {
            Mac sha256_HMAC = Mac.getInstance(algoritm);
            // The key string's default-charset bytes are used directly as the raw key, and the
            // algorithm name comes from the Mac itself.
            sha256_HMAC.init(new SecretKeySpec(key.getBytes(), sha256_HMAC.getAlgorithm()));
            return toHex(sha256_HMAC.doFinal(data.getBytes()));
        }
    }

    /**
     * Null or unparsable input returns the default. For example, "42" gives 42 and "42a" gives d.
     * Integer.parseInt does not trim, so " 5" also gives d.
     */
    public static int parseIntOrDefault(String v, int d) {
        if (v != null) {
            try {
                d = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return d;
            }
        }
        return d;
    }

    public static Integer parseIntegerOrDefault(String v, Integer d) {
        if (v != null) {
            try {
                d = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return d;
            }
        }
        return d;
    }

    public static Long parseLongOrDefault(String v, Long d) {
        if (v != null) {
            try {
                d = Long.parseLong(v);
            } catch (NumberFormatException e) {
                return d;
            }
        }
        return d;
    }

    public static Double parseDoubleOrDefault(String v, Double d) {
        // Double.parseDouble trims surrounding whitespace and accepts forms like "1e3", so " 1e3"
        // yields 1000.0.
        if (v != null) {
            try {
                d = Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return d;
            }
        }
        return d;
    }

    /**
     * min is applied last, so it wins when min > max. clamp(5, 0, 3) returns 3, while clamp(5, 10,
     * 3) returns 10.
     */
    public static int clamp(int v, int min, int max) {
        return Math.max(Math.min(v, max), min);
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(Math.min(v, max), min);
    }
}
