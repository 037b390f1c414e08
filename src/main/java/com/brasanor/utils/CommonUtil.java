package com.brasanor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtil {

	/** Opens the dialer on the number; a new task, since callers may pass an application context. */
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
