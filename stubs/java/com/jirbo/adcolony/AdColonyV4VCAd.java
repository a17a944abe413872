/*
 * Stand-in for the AdColony video ads SDK, which can't be had here: a rewarded video that plays
 * nothing. show() plays on the main thread: started, a successful reward to each V4VC listener, then
 * attempt finished; while AdColony is paused it plays nothing and only finishes the attempt.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
	private AdColonyAdListener listener;

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		this.listener = listener;
		return this;
	}

	/**
	 * No video plays here; the real show() displays a full-screen video ad before any reward is
	 * given.
	 */
	public void show()
	{
		final AdColonyAdListener adListener = listener;
		AdColony.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!AdColony.bPaused)
				{
					adListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
					for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners)
					{
						v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
					}
				}
				adListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
			}
		});
	}
}
