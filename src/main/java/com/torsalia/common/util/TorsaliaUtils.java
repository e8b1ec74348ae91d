package com.torsalia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.CheckBox;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TorsaliaUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Denominators tried in order, so 0.5 reads "1/2" rather than "2/4".
     */
    private static final int[] DENOMINATORS = {1, 2, 3, 4, 8};

    // zparams: URL-safe Base64 of a 16-byte IV + AES/CBC/PKCS5 ciphertext of a JSON object; AES-256 key = SHA-256(key).
    public static String decrypt(String cipher, String key) throws GeneralSecurityException {
        byte[] data = Base64.decode(cipher, Base64.URL_SAFE | Base64.NO_WRAP);
        // The 32-byte digest selects AES-256.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV and the rest is ciphertext. Input shorter than 16 bytes
        // throws. A wrong key usually fails the padding check in doFinal with a
        // GeneralSecurityException.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(aes.doFinal(data, 16, data.length - 16), UTF_8);
    }

    /**
     * A parameter given more than once keeps its first value.
     */
    public static Map<String, String> getQueryMap(Uri uri) {
        Map<String, String> map = new HashMap<>();
        // getQueryParameterNames throws for opaque URIs such as "mailto:".
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff maps a negative byte to 0..255, so (byte) 0xAB prints "ab".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reads up to len bytes from the start of the hex string; missing bytes stay 0, extra
     * characters are ignored.
     */
    public static byte[] hexStringToByteArray(String hex, int len) {
        byte[] bytes = new byte[len];
        // The bound stops at a trailing odd character: "abc" with len 2 gives {0xab, 0}.
        // Characters that are not hex throw NumberFormatException.
        for (int i = 0; i < len && 2 * i + 1 < hex.length(); i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * A number as text, e.g. "1.5"; anything that is not a number is returned as it is, null as
     * "".
     */
    public static CharSequence getFraction(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        try {
            // "1.5" gives "1 1/2", and "0" gives "" through the double overload.
            return getFraction(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * A whole number and the nearest simple fraction, e.g. 1.5 gives "1 1/2" and 0.33 gives
     * "1/3"; other values keep two decimals. 0, as a missing amount reads, gives "".
     */
    public static CharSequence getFraction(double amount) {
        if (amount == 0) {
            return "";
        }
        int whole = (int) amount;
        double rest = amount - whole;
        for (int d : DENOMINATORS) {
            int n = (int) Math.round(rest * d);
            // The tolerance is 0.02. For 0.33, halves miss by 0.17, but thirds match within 0.003,
            // giving "1/3".
            if (Math.abs(rest - (double) n / d) < 0.02) {
                if (n == d) {
                    // 2.99 rounds to a whole fraction at d=1, so it reads "3".
                    return Integer.toString(whole + 1);
                } else if (n == 0) {
                    // 2.01 is within 0.02 of 2/1, so it reads "2".
                    return Integer.toString(whole);
                }
                return whole == 0 ? n + "/" + d : whole + " " + n + "/" + d;
            }
        }
        // 1.7 misses every denominator (3rds by 0.033, 4ths and 8ths by 0.05), so it reads "1.7".
        return new DecimalFormat("0.##").format(amount);
    }

    /**
     * Minutes as e.g. "1 h 30 min", the numbers carrying the given spans; under an hour gives
     * "45 min" and whole hours "2 h".
     */
    public static CharSequence getDuration(double minutes, Object[] hourSpans, Object[] minSpans) {
        // Rounding happens before the split, so 89.6 gives "1 h 30 min". Anything under half a
        // minute gives "0 min".
        long total = Math.round(minutes);
        long hours = total / 60;
        long mins = total % 60;
        ZSpannableStringBuilder b = new ZSpannableStringBuilder();
        if (hours > 0) {
            b.append(Long.toString(hours), hourSpans).append(" h");
        }
        if (mins > 0 || hours == 0) {
            if (hours > 0) {
                b.append(" ");
            }
            b.append(Long.toString(mins), minSpans).append(" min");
        }
        return b;
    }

    /**
     * Opens this app's page in the store app, or on the web when no store app is installed.
     */
    public static void openPlayStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            // ActivityNotFoundException means no installed app handles market: links.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Skips the check mark animation, for rows that are rebound while scrolling.
     */
    public static void setCheckedWithoutAnimation(CheckBox checkBox, boolean checked) {
        checkBox.setChecked(checked);
        checkBox.jumpDrawablesToCurrentState();
    }
}
