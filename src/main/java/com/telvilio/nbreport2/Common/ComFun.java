package com.telvilio.nbreport2.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Shared helpers: network check, display formats for dates, amounts and counts, number parsing
 * and the MD5 used for cache file names.
 */
public class ComFun {

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // yyyyMMdd -> yyyy-MM-dd
    public static String DspDate(String value) {
        return DspDate(value, "yyyyMMdd", "yyyy-MM-dd");
    }

    // Reformats a date; a value that does not parse is returned as it is.
    public static String DspDate(String value, String fromPattern, String toPattern) {
        try {
            // Fresh formatters on every call, because SimpleDateFormat keeps parse state and this
            // runs from more than one thread.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    // yyyyMMdd -> M/D without leading zeros
    public static String DspDate_2(String value) {
        try {
            // "20240305" -> "3/5"; text shorter than eight characters or not numeric is returned
            // unchanged.
            return Integer.parseInt(value.substring(4, 6)) + "/" + Integer.parseInt(value.substring(6, 8));
        } catch (Exception e) {
            return value;
        }
    }

    // Amount as a whole number with thousands separators: "1234567.8" -> "1,234,568"
    public static String DspMoney(String value) {
        return format(value, "#,##0");
    }

    // Count without leading zeros or decimals: "07" -> "7", "12.0" -> "12"
    public static String DspNumber(String value) {
        return format(value, "0");
    }

    private static String format(String value, String pattern) {
        try {
            DecimalFormat df = new DecimalFormat(pattern);
            // HALF_UP so "2.5" -> "3"; DecimalFormat's default HALF_EVEN would give "2".
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(Double.parseDouble(value.trim()));
        } catch (Exception e) {
            // Null becomes "" so the result can go straight into a TextView; other unparsable text
            // is shown as it came.
            return value == null ? "" : value;
        }
    }

    public static int StringToInt(String value) {
        // Truncates toward zero: "12.9" -> 12, "-1.5" -> -1; null or unparsable gives 0, and
        // values past the int range clamp to its ends.
        return (int) StringToDouble(value);
    }

    public static double StringToDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String ObjectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    // Lower-case hex MD5 of the UTF-8 text: all 32 characters when is32, else the middle 16.
    public static String Md5(String value, boolean is32) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                // The 0xff mask and %02x give exactly two digits per byte, so the result is always
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            // Characters 8 to 23, the middle 16 of the 32.
            return is32 ? sb.toString() : sb.substring(8, 24);
        } catch (Exception e) {
            // Java always supports MD5 and UTF-8, so this is reached only by a null value; it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
