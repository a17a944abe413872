/* Stand-in for the AdColony video ads SDK, which can't be had here: the reward of a rewarded video. */
package com.jirbo.adcolony;

/**
 * The real reward also has name() and amount(); this stub offers only success().
 */
public class AdColonyV4VCReward
{
	private final boolean bSuccess;

	AdColonyV4VCReward(boolean bSuccess)
	{
		this.bSuccess = bSuccess;
	}

	public boolean success()
	{
		return bSuccess;
	}
}
