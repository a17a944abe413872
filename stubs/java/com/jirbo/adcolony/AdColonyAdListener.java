/* Stand-in for the AdColony video ads SDK, which can't be had here: what a shown ad tells its listener. */
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
