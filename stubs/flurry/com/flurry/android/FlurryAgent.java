package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which no package registry serves. It sends nothing;
 * it only keeps whether a session is open, so the activity's start and stop can be seen.
 */
public final class FlurryAgent
{
	private static Context session;

	public static void onStartSession(Context context, String apiKey)
	{
		session = context;
	}

	public static void onEndSession(Context context)
	{
		if (session == context)
			session = null;
	}

	public static boolean isSessionActive()
	{
		return session != null;
	}
}
