/* Stand-in for the ads SDK (com.google.ads), which can't be had here: a request for an ad. */
package com.google.ads;

public class AdRequest
{
	/**
	 * Only INVALID_REQUEST exists here; the real SDK's ErrorCode also has NO_FILL, NETWORK_ERROR
	 * and INTERNAL_ERROR.
	 */
	public enum ErrorCode
	{
		INVALID_REQUEST
	}
}
