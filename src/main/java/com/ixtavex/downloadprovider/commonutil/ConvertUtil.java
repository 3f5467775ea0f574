package com.ixtavex.downloadprovider.commonutil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Byte counts as text in B, KB, MB, GB or TB (1024 steps).
 */
public class ConvertUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * bytes in the largest unit that keeps the number at 1 or more, rounded half up to at most
     * decimals places, e.g. (1572864, 2) gives "1.5MB" and (500, 2) gives "500B".
     */
    public static String convertFileSize(long bytes, int decimals) {
        // A negative count shows as "0B".
        if (bytes < 0) {
            bytes = 0;
        }
        double value = bytes;
        int unit = 0;
        // Stops at TB, so larger values stay in TB; for example, 2048 TB reads "2048TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // A negative decimals counts as 0, giving a whole number.
        BigDecimal d = new BigDecimal(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP);
        // stripTrailingZeros turns "1.50" into "1.5". toPlainString then keeps 1000.00 as "1000"
        // rather than "1E+3".
        String text = d.stripTrailingZeros().toPlainString();
        return text + UNITS[unit];
    }

    /**
     * bytes as text with two decimals when precise, else one, e.g. (1572864, false) gives
     * "1.5MB".
     */
    public static String byteConvert(long bytes, boolean precise) {
        return convertFileSize(bytes, precise ? 2 : 1);
    }
}
