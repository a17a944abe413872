/* Stand-in for the AdColony video ads SDK, which can't be had here: told of a rewarded video's reward. */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
