package com.dalberen.epart.utils.oneSignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sets the number on the launcher icon through the badge broadcast that launchers listen to.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        // Only launchers listening for this broadcast react, and the others ignore it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // Sent as null when the package has no launcher activity.
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    /**
     * Class name of this package's launcher activity, null when it has none.
     */
    private static String getLauncherClassName(Context context) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limits the query to this app's own activities.
        launcher.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(launcher, 0);
        // With several launcher activities, the first match is used.
        return resolveInfos.isEmpty() ? null : resolveInfos.get(0).activityInfo.name;
    }
}
