/*
 * A plain SurfaceView with no code of its own; the activity finds it by id 1.
 */
package com.zalmevan.dgkit;

import android.content.Context;
import android.view.SurfaceView;

/******************************************************************************************************************/

// The game's surface: the engine draws into it, DGKitActivity listens to its holder.
public class DGView extends SurfaceView
{
	public DGView(Context context)
	{
		super(context);
	}
}
