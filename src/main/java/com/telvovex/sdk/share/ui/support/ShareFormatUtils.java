/*
 * Formats values for the share screens and answers small checks on SDK entities. Each text
 * formatter looks up a named string resource through ResourceUtil and fills its placeholder with a
 * computed value. The list helpers scan message entities by business type. Every method is static
 * and keeps no state, so they can be called in any order, and formatTimestamp builds a new date
 * format on each call instead of sharing one.
 */
package com.telvovex.sdk.share.ui.support;

import android.content.Context;
import android.content.res.Resources;

import com.telvovex.sdk.common.ui.support.MoneyFormatter;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSUserEntity;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShareFormatUtils {

    private static final String LOG_TAG = "com.telvovex.sdk.share.ui.f.a";

    // A type of -1 sums the counts of all entries; otherwise the count of the matching business type is returned.
    public static int countMessages(List<KSAppMsgUcEntity> entityList, int type) {
        // A null or empty list gives 0. With a specific type the first matching entry decides the
        // result, and if nothing matches the result is also 0.
        int msgCount = 0;
        if (entityList != null && entityList.size() > 0) {
            Iterator<KSAppMsgUcEntity> iterator = entityList.iterator();

            while (iterator.hasNext()) {
                KSAppMsgUcEntity item = iterator.next();
                if (type == -1) {
                    msgCount += item.getMsgCount();
                } else if (type == item.getBusinessType()) {
                    // Returns at once, so later entries with the same business type are never
                    // read.
                    return item.getMsgCount();
                }
            }
        }

        return msgCount;
    }

    public static String formatDownloadRate(float rate, Context context) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        // Any negative rate fills the plain rate template with "--" in place of a number.
        if (rate < 0.0F) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate"), "--"));
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            // The thresholds are 1024³, 1024² and 1024, and each test is strict. A rate of exactly
            // 1024 therefore stays in the byte branch as "1024.00", while 1536 is divided to 1.5
            // and shown as "1.50" through the KB template.
            if (rate > 1073741824.0) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_gb"), df.format(rate / 1073741824.0)));
            } else if (rate > 1048576.0) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_mb"), df.format(rate / 1048576.0)));
            } else if (rate > 1024.0) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_kb"), df.format(rate / 1024.0)));
            } else {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_b"), df.format(rate)));
            }
        }

        return sb.toString();
    }

    public static String formatSize(int totalBytes, Context context) {
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        // Uses the same strict binary thresholds as formatDownloadRate, but the byte branch prints
        // the raw integer without decimals. So 1024 gives "1024", while 2048 gives "2.00" through
        // the KB template. The int is widened to long for this first comparison.
        if (totalBytes > 1073741824L) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_gb"), df.format((double) totalBytes / 1073741824L)));
        } else if (totalBytes > 1048576) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_mb"), df.format((double) totalBytes / 1048576)));
        } else if (totalBytes > 1024) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_kb"), df.format((double) totalBytes / 1024)));
        } else {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_b"), Integer.toString(totalBytes)));
        }

        return sb.toString();
    }

    public static String formatMoney(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        // MoneyFormatter's result fills the template's placeholder, and formatCutMoney and
        // formatTotal follow the same pattern with their own templates.
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_money_of"), MoneyFormatter.format(money)));
        return sb.toString();
    }

    public static String formatDiscount(Context context, String discount) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        // The discount string is inserted as given, without any formatting.
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_discount_of"), discount));
        return sb.toString();
    }

    public static String ellipsize(String input, int maxLength) {
        // Keeps maxLength - 1 characters and appends three dots, so "abcdef" with 4 becomes
        // "abc...", six characters long. Null or input within the limit is returned unchanged.
        return input != null && input.length() > maxLength ? input.substring(0, maxLength - 1) + "..." : input;
    }

    public static String formatTimestamp(Timestamp timestamp) {
        // The millisecond value is rendered with a fixed pattern in the default locale and default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(timestamp.getTime());
    }

    public static boolean isForceUpgrade(KSAppForceUpgradeEntity version) {
        return version.getForceUpgrade().equals(KSAppForceUpgradeEntity.TYPE_FORCE_UPGRADE);
    }

    public static boolean hasTelephone(KSUserEntity user) {
        return user.getTelephone() != null && user.getTelephone().length() != 0;
    }

    /**
     * Performs the same test as hasText and hasTelephone: false for null or zero length.
     */
    public static boolean isNotEmpty(String input) {
        return input != null && input.length() > 0;
    }

    public static KSAppMsgUcEntity findByBusinessType(List<KSAppMsgUcEntity> entityList, int type) {
        // Unlike countMessages, this skips null entries. It returns null when the list is null or
        // empty, or when nothing matches.
        if (entityList != null && entityList.size() > 0) {
            Iterator<KSAppMsgUcEntity> iterator = entityList.iterator();

            while (iterator.hasNext()) {
                KSAppMsgUcEntity item = iterator.next();
                if (item != null && item.getBusinessType() == type) {
                    return item;
                }
            }
        }

        return null;
    }

    public static String formatCutMoney(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_cut_money_of"), MoneyFormatter.format(money)));
        return sb.toString();
    }

    public static boolean hasCredentials(KSUserEntity user) {
        // Only null is tested, so an empty user name or password still counts as present.
        return user != null && user.getUserName() != null && user.getPassword() != null;
    }

    public static boolean hasText(String input) {
        return input != null && input.length() > 0;
    }

    public static String formatTotal(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_a_total_of"), MoneyFormatter.format(money)));
        return sb.toString();
    }

    public static boolean isSpecialUser(KSUserEntity user) {
        return user.getUserType() == 14;
    }

    // Leading zero units are skipped; seconds are always shown.
    public static String formatDuration(Context context, long seconds) {
        // Trace for 90061 seconds: 1 day, then 90061 % 86400 = 3661 gives 1 hour, 90061 % 3600 =
        // 61 gives 1 minute, and 1 second remains.
        long day = 0L;
        long hour = 0L;
        long min = 0L;
        long sec = 0L;
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        // Zero and negative inputs return early with "0" and the seconds label, so no unit ever
        // shows a negative count.
        if (seconds <= 0L) {
            return "0" + res.getString(ResourceUtil.getStringId(context, "nox_seconds"));
        } else {
            String dayStr = "";
            day = seconds / 86400L;
            if (day > 0L) {
                dayStr = day + res.getString(ResourceUtil.getStringId(context, "nox_days"));
            }

            String hourStr = "";
            hour = seconds % 86400L / 3600L;
            // Once a larger unit is shown, every smaller unit is shown too, even when it is zero.
            // For example, 3605 becomes 1 hour, 0 minutes, 5 seconds.
            if (hour > 0L || day > 0L) {
                hourStr = hour + res.getString(ResourceUtil.getStringId(context, "nox_hours"));
            }

            String minStr = "";
            // seconds % 3600 has already removed whole hours and days, so min stays within 0..59.
            min = seconds % 3600L / 60L;
            if (min > 0L || hour > 0L || day > 0L) {
                minStr = min + res.getString(ResourceUtil.getStringId(context, "nox_minutes"));
            }

            sec = seconds % 60L;
            String secStr = sec + res.getString(ResourceUtil.getStringId(context, "nox_seconds"));

            sb.append(dayStr);
            sb.append(hourStr);
            sb.append(minStr);
            sb.append(secStr);
            return sb.toString();
        }
    }
}
