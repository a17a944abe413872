/* Stand-in for the AdColony video ads SDK, which can't be had here: an ad, as its listener sees it. */
package com.jirbo.adcolony;

public class AdColonyAd
{
}
