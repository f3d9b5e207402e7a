/*
 * Builds a tel: URI from the number exactly as given and starts the dialer with it.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * System actions started for the user.
 */
public class SystemUitl {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// This flag is needed when context is not an activity, such as the application context,
		// which cannot start an activity without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
