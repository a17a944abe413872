/*
 * Hosts the game's view and one banner in a container that lays out both. The game view is
 * measured to fill the offered size exactly. Any other child is measured at its natural size and
 * placed at the stored banner position. The setters only write volatile fields and post one
 * Runnable, so visibility and relayout happen on the UI thread whichever thread called them.
 */
package com.zalmevan.dgkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/******************************************************************************************************************/

// Lays the game's view (id 1) over the whole layout and the banner (id 2) at its own size where setBannerPos
// puts it. The engine calls setBannerStatus and setBannerPos from any thread; the banner shows only while
// its status is 1 (received).
public class DGLayout extends ViewGroup
{
	private volatile int		nBannerStatus;
	private volatile int		nBannerX;
	private volatile int		nBannerY;
	private volatile boolean	bBannerLeftAligned = true;

	/**
	 * Runs on the UI thread, where views may be changed. It reads the volatile fields when it
	 * runs, so several queued posts all apply the latest values. A banner not yet added is
	 * skipped, but requestLayout still re-runs onLayout with the new position.
	 */
	private final Runnable		updateBanner = new Runnable()
	{
		@Override
		public void run()
		{
			View banner = findViewById( 2 );

			if ( banner != null )
			{
				banner.setVisibility( nBannerStatus == 1 ? View.VISIBLE : View.GONE );
			}
			requestLayout();
		}
	};

	public DGLayout(Context context)
	{
		super(context);
	}

/******************************************************************************************************************/

	public void setBannerStatus(int nStatus)
	{
		nBannerStatus = nStatus;
		post( updateBanner );
	}

	public void setBannerPos(int nX, int nY, boolean bIsLeftAligned)
	{
		nBannerX			= nX;
		nBannerY			= nY;
		bBannerLeftAligned	= bIsLeftAligned;
		post( updateBanner );
	}

/******************************************************************************************************************/

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int nWidth	= MeasureSpec.getSize( widthMeasureSpec );
		int nHeight	= MeasureSpec.getSize( heightMeasureSpec );

		for ( int i = 0; i < getChildCount(); i++ )
		{
			View child = getChildAt( i );

			if ( child.getId() == 1 )
			{
				child.measure( MeasureSpec.makeMeasureSpec( nWidth, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( nHeight, MeasureSpec.EXACTLY ) );
			}
			else
			{
				// UNSPECIFIED in both directions lets the banner report its own size, for example
				// 320 x 50, whatever size the layout has.
				child.measure( MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED );
			}
		}
		// The layout always takes the full size it is offered, whatever the spec mode.
		setMeasuredDimension( nWidth, nHeight );
	}

	@Override
	protected void onLayout(boolean bChanged, int nLeft, int nTop, int nRight, int nBottom)
	{
		for ( int i = 0; i < getChildCount(); i++ )
		{
			View child	= getChildAt( i );
			int  nW		= child.getMeasuredWidth();
			int  nH		= child.getMeasuredHeight();

			if ( child.getId() == 1 )
			{
				child.layout( 0, 0, nW, nH );
			}
			else
			{
				// When right-aligned, nBannerX is the right edge. With nBannerX 400 and a 320 px
				// banner, nX is 80 and the banner spans 80 to 400. Left-aligned at 100, it spans
				// 100 to 420.
				int nX = bBannerLeftAligned ? nBannerX : nBannerX - nW;

				child.layout( nX, nBannerY, nX + nW, nBannerY + nH );
			}
		}
	}
}
