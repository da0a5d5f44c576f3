package com.renreria.tattoo.fonts;

import android.content.Context;
import android.widget.Toast;

/**
 * Class linked to an action intent. This class opens the configured market link in the
 * appropriate app store.
 */
public class Market220482 {

    /**
     * Run the action intent.
     * @param context a valid, UI context.
     */
    public void runIntent(final android.content.Context context) {
        // The sublink resource drives every branch: the Amazon and alternate branches derive an
        // app id from it, and the default branch appends it to the link prefixes.
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market220482_sublink);
        if (WallpaperSupport.isAmazonAvailable()) {
            String appId = WallpaperSupport.getAmazonId(sublink);
            // An empty id shows a short toast instead of opening anything.
            if (appId.length() > 0) {
                WallpaperSupport.openMarketLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (WallpaperSupport.isAlternateMarketAvailable()) {
            // A null or empty id is skipped silently, without a toast, unlike the Amazon branch.
            String appId = WallpaperSupport.getAlternateMarketId(context, sublink);
            if (appId != null && !appId.equals("")) {
                WallpaperSupport.openMarketLink(context, appId, appId);
            }
        } else {
            WallpaperSupport.openMarketLink(context, "market://" + sublink, (sublink.startsWith("details?") || sublink.startsWith("developer?")) ? "http://play.google.com/store/apps/" + sublink : (sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" + sublink : "http://play.google.com/store/" + sublink));
        }
    }
}
