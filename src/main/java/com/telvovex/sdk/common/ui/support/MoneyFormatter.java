/*
 * Formats coin amounts counted in cents as strings with two decimals.
 */
package com.telvovex.sdk.common.ui.support;

import java.text.DecimalFormat;

public class MoneyFormatter {

    /**
     * Coins are counted in cents: 1234 gives "12.34", null gives "0.00".
     */
    public static String format(Long coin) {
        long value = coin == null ? 0L : coin.longValue();
        // Example: 5 gives "0.05" and 600 gives "6.00", because the fixed pattern always keeps two
        // decimals.
        return new DecimalFormat("0.00").format(value / 100.0);
    }
}
