/*
 * Opens an asset stream, decodes it into a drawable named by its path, and closes the stream in
 * every case.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images from the app's assets folder.
 */
public class AssetsUtil {

	/**
	 * path is relative to assets, as "drawable-hdpi/tab_home_select.png". A missing file gives
	 * null.
	 */
	public static Drawable getDrawable(Context context, String path) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			return Drawable.createFromStream(is, path);
		} catch (IOException e) {
			LKLog.e("AssetsUtil", "no asset " + path);
			return null;
		} finally {
			// is stays null when open itself failed, so only an opened stream is closed; a failing
			// close is printed and the decoded result is still returned.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
