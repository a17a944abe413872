/*
 * Stand-in for the AdColony video ads SDK, which can't be had here: no network, no video. configure
 * records the zones and starts afresh; an availability listener is told, on the main thread, that each
 * configured zone is available; pause and resume hold the paused state that AdColonyV4VCAd.show reads.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony
{
	static final List<AdColonyV4VCListener>	v4vcListeners	= new ArrayList<AdColonyV4VCListener>();
	static boolean							bPaused;
	private static String[]					zoneIds			= new String[0];

	/**
	 * The activity, client options and app id are ignored here; the real SDK uses the app id and
	 * zones to register with AdColony and fetch ads.
	 */
	public static void configure(Activity activity, String strClientOptions, String strAppId, String... strZoneIds)
	{
		zoneIds	= strZoneIds.clone();
		bPaused	= false;
		v4vcListeners.clear();
	}

	public static void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener)
	{
		final String[] zones = zoneIds;
		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (String strZoneId : zones)
				{
					listener.onAdColonyAdAvailabilityChange(true, strZoneId);
				}
			}
		});
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		v4vcListeners.add(listener);
	}

	public static void pause()
	{
		bPaused = true;
	}

	public static void resume(Activity activity)
	{
		bPaused = false;
	}

	static void runOnMainThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
