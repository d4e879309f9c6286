package com.lorvanix.gleesdk.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Request signing and header values shared by the SDK's requests.
 */
public class ApiHeaders {
    /** The server's CreatedAtUtc, e.g. 2026-12-16T13:46:51Z. */
    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Lower-case hex MD5 of the UTF-8 text: the sorted parameter values followed by the server key.
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Epoch milliseconds of a CreatedAtUtc time; 0 when it cannot be read.
     */
    public static long toTimeMillis(String utcTime) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utcTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The device locale as an Accept-Language value, e.g. en-US.
     */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
