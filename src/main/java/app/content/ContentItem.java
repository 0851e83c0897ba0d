/*
 * Contract for a listed content entry: its serial, image URL and name, plus a details load that
 * reports a bitmap through a callback.
 */
package app.content;

import android.content.Context;

import app.util.MediaCache;

/**
 * Definition of methods for content item
 */
public interface ContentItem {

	public long getSerial();

	public String getImageUrl();

	void loadDetails(Context ctx, boolean showCircle, boolean forPrint,
			MediaCache.BitmapCallback cb);

	public String name();

}
