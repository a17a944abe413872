/* Stand-in for the ads SDK (com.google.ads), which can't be had here: a banner's size in dp. */
package com.google.ads;

/**
 * Only two sizes are offered here; the real class also has IAB_MRECT, IAB_LEADERBOARD and
 * SMART_BANNER.
 */
public class AdSize
{
	public static final AdSize BANNER		= new AdSize(320, 50);
	public static final AdSize IAB_BANNER	= new AdSize(468, 60);

	final int width;
	final int height;

	private AdSize(int width, int height)
	{
		this.width	= width;
		this.height	= height;
	}
}
