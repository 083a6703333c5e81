package com.caldalio.umabase.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailUtils {
	private MailUtils() {
	}

	/**
	 * @param context
	 *            The context
	 * @param address
	 *            Destination address
	 * @param subject
	 *            Message subject
	 * @param body
	 *            Message body
	 * @param chooserText
	 *            The text of the action chooser
	 */
	public static void sendMail(Context context, String address, String subject, String body, String chooserText) {
		// Subject and body are percent-encoded, but the address goes in as is, so it must not
		// contain '?' or '&'.
		Uri uri = Uri.parse("mailto:" + address + "?" +
				"subject=" + _encode(subject) +
				"&body=" + _encode(body));
		
		final Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(uri);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		// No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
		context.startActivity(Intent.createChooser(i, chooserText));
	}

	private static String _encode(String value) {
		return Uri.encode(value, null);
	}
}
