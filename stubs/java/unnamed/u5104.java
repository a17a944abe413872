/* Stand-in for outside code that onCreate calls first; its work can't be told from that one caller, so it does nothing. */
package unnamed;

import android.content.Context;

public class u5104
{
	public static void 三(Context context)
	{
	}
}
