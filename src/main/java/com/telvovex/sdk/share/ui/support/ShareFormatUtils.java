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

    public ShareFormatUtils() {
    }

    // A type of -1 sums the counts of all entries; otherwise the count of the matching business type is returned.
    public static int countMessages(List<KSAppMsgUcEntity> entityList, int type) {
        int msgCount = 0;
        if (entityList != null && entityList.size() > 0) {
            Iterator iterator = entityList.iterator();

            while (iterator.hasNext()) {
                KSAppMsgUcEntity item = (KSAppMsgUcEntity) iterator.next();
                if (type == -1) {
                    msgCount += item.getMsgCount().intValue();
                } else if (type == item.getBusinessType().intValue()) {
                    return item.getMsgCount().intValue();
                }
            }
        }

        return msgCount;
    }

    public static String formatDownloadRate(float rate, Context context) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        if (rate < 0.0F) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate"), new Object[]{"--"}));
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            if ((double) rate > 1.073741824E9D) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_gb"), new Object[]{df.format((double) rate / 1.073741824E9D)}));
            } else if ((double) rate > 1048576.0D) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_mb"), new Object[]{df.format((double) rate / 1048576.0D)}));
            } else if ((double) rate > 1024.0D) {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_kb"), new Object[]{df.format((double) rate / 1024.0D)}));
            } else {
                sb.append(res.getString(ResourceUtil.getStringId(context, "nox_download_rate_b"), new Object[]{df.format((double) rate)}));
            }
        }

        return sb.toString();
    }

    public static String formatSize(int totalBytes, Context context) {
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        if ((long) totalBytes > 1073741824L) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_gb"), new Object[]{df.format((double) totalBytes / 1073741824L)}));
        } else if (totalBytes > 1048576) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_mb"), new Object[]{df.format((double) totalBytes / 1048576)}));
        } else if (totalBytes > 1024) {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_kb"), new Object[]{df.format((double) totalBytes / 1024)}));
        } else {
            sb.append(res.getString(ResourceUtil.getStringId(context, "nox_b"), new Object[]{Integer.toString(totalBytes)}));
        }

        return sb.toString();
    }

    public static String formatMoney(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_money_of"), new Object[]{MoneyFormatter.format(Long.valueOf(money))}));
        return sb.toString();
    }

    public static String formatDiscount(Context context, String discount) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_discount_of"), new Object[]{discount}));
        return sb.toString();
    }

    public static String ellipsize(String input, int maxLength) {
        String ellip = "...";
        return input != null && input.length() > maxLength ? input.substring(0, maxLength - 1) + ellip : input;
    }

    public static String formatTimestamp(Timestamp timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Long.valueOf(timestamp.getTime()));
    }

    public static boolean isForceUpgrade(KSAppForceUpgradeEntity version) {
        return version.getForceUpgrade().equals(KSAppForceUpgradeEntity.TYPE_FORCE_UPGRADE);
    }

    public static boolean hasTelephone(KSUserEntity user) {
        return user.getTelephone() != null && user.getTelephone().length() != 0;
    }

    public static boolean isNotEmpty(String input) {
        return input != null && input.length() > 0;
    }

    public static KSAppMsgUcEntity findByBusinessType(List<KSAppMsgUcEntity> entityList, int type) {
        if (entityList != null && entityList.size() > 0) {
            Iterator endElement = entityList.iterator();

            while (endElement.hasNext()) {
                KSAppMsgUcEntity item = (KSAppMsgUcEntity) endElement.next();
                if (item != null && item.getBusinessType().intValue() == type) {
                    return item;
                }
            }
        }

        return null;
    }

    public static String formatCutMoney(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_cut_money_of"), new Object[]{MoneyFormatter.format(Long.valueOf(money))}));
        return sb.toString();
    }

    public static boolean hasCredentials(KSUserEntity user) {
        return user != null && user.getUserName() != null && user.getPassword() != null;
    }

    public static boolean hasText(String input) {
        return input != null && input.length() > 0;
    }

    public static String formatTotal(Context context, long money) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(ResourceUtil.getStringId(context, "nox_a_total_of"), new Object[]{MoneyFormatter.format(Long.valueOf(money))}));
        return sb.toString();
    }

    public static boolean isSpecialUser(KSUserEntity user) {
        return user.getUserType().intValue() == 14;
    }

    // Leading zero units are skipped; seconds are always shown.
    public static String formatDuration(Context context, long seconds) {
        long day = 0L;
        long hour = 0L;
        long min = 0L;
        long sec = 0L;
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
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
            if (hour > 0L || day > 0L) {
                hourStr = hour + res.getString(ResourceUtil.getStringId(context, "nox_hours"));
            }

            String minStr = "";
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
