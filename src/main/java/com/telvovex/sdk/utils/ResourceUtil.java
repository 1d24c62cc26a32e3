/*
 * Each getter resolves a resource name of one type with Resources.getIdentifier in the context's
 * package and returns its id.
 */
package com.telvovex.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the package of the given context, so the SDK's resources are
 * found once they are merged into the game's package.
 */
public class ResourceUtil {

    private static int find(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name, so a missing layout, view or
        // string reaches callers such as BaseUserDialog.is as id 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getIntegerId(Context context, String name) {
        return find(context, name, "integer");
    }

    public static int getBoolId(Context context, String name) {
        return find(context, name, "bool");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }
}
