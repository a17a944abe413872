/* Stand-in for outside code that onCreate calls first; its work can't be told from that one caller, so it does nothing. */
package com.savegame;

import android.content.Context;

public class SavesRestoring
{
	public static void DoSmth(Context context)
	{
	}
}
