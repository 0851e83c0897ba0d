package app.menu;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.Controller;

import app.resources.StringIds;

import analytics.Nav;

public class WebLinkMenuItem extends BaseMenuItem {
	private final String url;

	public WebLinkMenuItem(String menuTitle, String url) {
		super(menuTitle);
		this.url = url;
	}

	@Override
	public Nav getNav() {
		/* Some web urls could be in the form of an android app deeplink. For this case
		 * we make sure to keep the correct intent for routing the url.
		 */
		Nav nav;
		Uri uri = Uri.parse(url);
		final Context ctx = Controller.getAppContext();
		String appUrlPrefix = ctx.getString(StringIds.r0);

		// An absolute URL whose scheme differs from the app's deeplink scheme opens in the web
		// screen. Relative or app-scheme URLs are routed in-app.
		if(!uri.isRelative() && !appUrlPrefix.equals(uri.getScheme())) {
			nav = new Nav( "/web");
			nav.setTargetUrl(url);
		} else {
			 nav = new Nav(uri);
		}

		return nav;
	}

	@Override
	public boolean isVisible(Context context) {
		return true;
	}
}
