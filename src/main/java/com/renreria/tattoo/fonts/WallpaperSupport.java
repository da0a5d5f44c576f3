/*
 * Static helpers: build options fixed as constants, a check on the device manufacturer,
 * conversions of store sublinks such as "details?id=…", and an opener that tries a store URI, then
 * a web URL, then shows a toast.
 */
package com.renreria.tattoo.fonts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Build options and device checks for wallpapers and store links.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Build option: this build offers no wallpapers. */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /** Build option: this build offers links to an alternate store. */
    public static boolean isAlternateMarketAvailable() {
        return false;
    }

    /** True on Amazon devices, which open the Amazon app store. */
    public static boolean isAmazonAvailable() {
        // Build.MANUFACTURER is compared ignoring case, so any capitalisation matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The app id of a "details?id=x" sublink, "" when the sublink names no app. */
    public static String getAmazonId(String sublink) {
        // The sublink is parsed as a market URI only to read its id parameter. "details?id=a.b"
        // gives "a.b" and "details?x=1" gives "". "search?q=a" is not parsed at all and also gives
        // "".
        String id = sublink.startsWith("details?") ? Uri.parse("market://" + sublink).getQueryParameter("id") : null;
        return id != null ? id : "";
    }

    /** The whole alternate store link for a sublink. */
    public static String getAlternateMarketId(Context context, String sublink) {
        return "market://" + sublink;
    }

    /** Opens the store app at marketUri, else the web page, else tells that neither opened. */
    public static void openMarketLink(Context context, String marketUri, String webUrl) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the intent, and
            // that exception moves the code to the next fallback.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
