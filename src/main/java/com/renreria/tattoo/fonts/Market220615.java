package com.renreria.tattoo.fonts;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market220615 {

	public void runIntent(Context context) {

		// Read the store sublink from the string resources
		Resources r = context
				.getApplicationContext().getResources();
		String sublink = r.getString(R.string.Market220615_sublink);

		// Open Market link
		if (WallpaperSupport.isAmazonAvailable()) {

			String packageName = WallpaperSupport.getAmazonId(sublink);
			// An empty ID means no link can be built, so the user gets a toast instead.
			if (packageName.length() > 0) {
				WallpaperSupport.openMarketLink(context, "amzn://apps/"
						+ packageName, "http://www.amazon.com/gp/mas/dl/"
						+ packageName);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();
			}

		} else if (WallpaperSupport.isAlternateMarketAvailable()) {
			String packageName = WallpaperSupport.getAlternateMarketId(context,
					sublink);
			// With no usable ID, nothing opens and no toast is shown.
			if (packageName != null && !packageName.equals("")) {
				WallpaperSupport.openMarketLink(context, packageName,
						packageName);
			}
		} else {

			 String url = "http://play.google.com/store/";
			 
			 if(sublink.startsWith("details?") ||
			    sublink.startsWith("developer?")
						){
			 url += "apps/"+ sublink;
			 }else if(sublink.startsWith("dev?")){
			 url = "https://play.google.com/store/apps/"+ sublink;
			 }else{
				 url += sublink;
			 }
			
			WallpaperSupport.openMarketLink(context, "market://" + sublink, url);
		}
	}
}
