/*
 * Runs as a JUnit test. It launches the activity through Host, takes it through pause, stop and
 * destroy, then prints the package, the title and each line the engine logged.
 */
package com.zalmevan.dgkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The start: `mvn -q test -Dtest=Launch` runs DGKit under Robolectric, its host here, with the engine stand-in,
// and prints what the engine was told.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launch
{
	@Test
	public void run() throws Exception
	{
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();
		controller.pause().stop().destroy();
		// The log is read after destroy, so it includes the shutdown calls.
		System.out.println("DGKit ran as " + activity.getPackageName() + " (" + activity.getTitle() + "); the engine was told:");
		for (String line : Host.engineLog(activity))
		{
			System.out.println("  " + line);
		}
	}
}
