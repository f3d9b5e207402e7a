/*
 * Two static helpers without shared state: decodeImage goes from bytes to bitmap to drawable, and
 * drawableToBitmap goes back.
 */
package com.pelmelio.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes downloaded image bytes and turns drawables back into bitmaps for saving.
 */
public class BitmapUtil {

	/**
	 * An image wider than maxWidth is scaled down to that width, keeping its proportions. Bytes
	 * that are not an image give null.
	 */
	public static Drawable decodeImage(byte[] data, int maxWidth) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			// An 800 x 600 image with maxWidth 400 gets height 300. The floor of 1 keeps a very
			// wide image, such as 4000 x 1, from being scaled to height 0.
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		}
		return new BitmapDrawable(bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic sizes are -1 for drawables without one, such as a plain colour; the floor
		// makes those a 1 x 1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
