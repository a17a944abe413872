/*
 * Stand-in for the ads SDK (com.google.ads), which can't be had here: a banner that shows no ad and
 * reaches no network. It is a plain solid placeholder at its AdSize. loadAd answers later on the main
 * thread, never inside the call: received, or INVALID_REQUEST when the ad unit id is empty. After
 * destroy() it answers nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad
{
	private final AdSize	adSize;
	private final String	adUnitId;
	private AdListener		adListener;
	private boolean			bDestroyed;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		this.adSize		= adSize;
		this.adUnitId	= adUnitId;
		setBackgroundColor(0xFF1565C0);
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * The adRequest argument is ignored here; the real SDK sends its test devices, keywords and
	 * other targeting with the request.
	 */
	public void loadAd(AdRequest adRequest)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (bDestroyed || adListener == null)
				{
					return;
				}
				if (adUnitId == null || adUnitId.isEmpty())
				{
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
				else
				{
					adListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy()
	{
		bDestroyed = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float fDensity = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize.width * fDensity), Math.round(adSize.height * fDensity));
	}
}
