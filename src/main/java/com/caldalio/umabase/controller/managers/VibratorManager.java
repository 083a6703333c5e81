/*
 * Plays two fixed vibration patterns through the system Vibrator, which init obtains and close
 * drops; playing does nothing when none is held.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManager {

	private Vibrator vibrator;
	/**
	 * Values alternate wait and vibrate times in milliseconds, starting with a wait.
	 */
	private static final long[] PATTERN_NOTIFICATION={100,100,300,400,300,400};
	private static final long[] PATTERN_QUICK_EVENT = {100,150};
	
	
	public void init(Context context)
	{
	  vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	public void close()
	{
		vibrator = null;
	}
	
	public synchronized void playNotificationPattern()
	{
		if (vibrator != null) {	
			// -1 plays the pattern once without repeating.
			vibrator.vibrate(PATTERN_NOTIFICATION, -1);
		}
	}
	
	public  void playQuickEventPattern()
	{
		if (vibrator != null) {	
			vibrator.vibrate(PATTERN_QUICK_EVENT, -1);
		}
	}
	
}
