/* Stand-in for the AdColony video ads SDK, which can't be had here: told when a zone's ads come or go. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	void onAdColonyAdAvailabilityChange(boolean bAvailable, String strZoneId);
}
