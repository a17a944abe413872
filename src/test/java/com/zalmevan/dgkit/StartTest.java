/*
 * Robolectric tests of DGKitActivity's start, lifecycle and surface handling, checked mostly
 * through the engine log. Landscape is the default qualifier; one test starts in portrait to check
 * that the game waits for landscape and focus. The surface tests send size reports through Host
 * and compare log lengths to see whether the engine was told.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// Launch, lifecycle and surface.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest
{
	@Test
	public void launchInLandscapeCreatesTheGame() throws Exception
	{
		DGKitActivity activity = Host.launch().get();

		String files = activity.getFilesDir().getAbsolutePath();
		String cache = activity.getCacheDir().getAbsolutePath();
		// 160.0 is the default mdpi density that Robolectric reports; the remaining values are the
		// ones the activity passes on.
		assertEquals("NativeCreateApp(assets, " + files + ", " + cache + ", 160.0, 35, 44100, 512)", Host.engineLog(activity).get(0));
		assertTrue(activity.findViewById(1) instanceof DGView);
		assertTrue(activity.findViewById(1).getParent() instanceof DGLayout);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	@Config(qualifiers = "port")
	public void launchInPortraitWaitsForFocusInLandscape() throws Exception
	{
		// Only the library is installed here, because Host.launch would bring up the surface of a
		// game view that does not exist yet in portrait.
		Host.installEngine();
		ActivityController<DGKitActivity> controller = Robolectric.buildActivity(DGKitActivity.class).setup();
		controller.windowFocusChanged(true);
		assertNull(controller.get().findViewById(1));

		// "+land" adds landscape to the current qualifiers. After the configuration change and
		// focus, the game must be created, and the log ends with the focus call.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		controller.windowFocusChanged(true);

		List<String> log = Host.engineLog(controller.get());
		assertTrue(log.get(0).startsWith("NativeCreateApp("));
		assertEquals("NativeOnFocus(true)", log.get(log.size() - 1));
	}

	@Test
	public void lifecycleReachesTheEngineAndDestroyUnbindsBilling() throws Exception
	{
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();
		// nBefore marks where this test's own calls begin in the log.
		int nBefore = Host.engineLog(activity).size();

		activity.onBackPressed();
		controller.windowFocusChanged(false).pause().resume().pause().stop().destroy();

		List<String> log = Host.engineLog(activity);
		assertEquals(Arrays.asList("NativeOnBackPressed()", "NativeOnFocus(false)", "NativeOnPause()", "NativeOnResume()", "NativeOnPause()",
				"NativeOnStop()", "NativeOnDestroy()"), log.subList(nBefore, log.size()));
		assertTrue(log.subList(0, nBefore).containsAll(Arrays.asList("NativeOnStart()", "NativeOnResume()")));
		// The activity itself is the ServiceConnection that destroy must unbind.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity));
	}

	@Test
	public void surfaceChangesReachTheEngineOnlyForANewSize() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		SurfaceView view = activity.findViewById(1);
		List<String> log = Host.engineLog(activity);
		// At launch the surface is logged, then the engine is asked for its resolution, which
		// gives 1280 x 720.
		assertEquals(Arrays.asList("NativeSetSurface(null)", "NativeGetAppResolutionW() = 1280", "NativeGetAppResolutionH() = 720"),
				log.subList(log.size() - 3, log.size()));

		// Android reports the size that the holder was fixed to: nothing to do
		Host.surfaceChanged(activity, 1280, 720);
		assertEquals(log, Host.engineLog(activity));

		// Called directly, surfaceDestroyed must add exactly one line.
		activity.surfaceDestroyed(view.getHolder());
		List<String> destroyed = Host.engineLog(activity);
		assertEquals(log.size() + 1, destroyed.size());
		assertEquals("NativeSetSurface(null)", destroyed.get(log.size()));

		Host.surfaceChanged(activity, 1280, 720);
		// After the surface is destroyed, a report of the same size is no longer skipped and adds
		// the same three lines as at launch.
		assertEquals(destroyed.size() + 3, Host.engineLog(activity).size());
	}

	@Test
	public void setResolutionFixesTheSizeOnTheUiThread() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		int nBefore = Host.engineLog(activity).size();

		activity.setResolution(800, 480);
		// setResolution takes effect on the UI thread, so idle runs it first. A report of 800 x
		// 480 then matches and adds nothing, while 1280 x 720 no longer matches and reaches the
		// engine.
		Host.idle();
		Host.surfaceChanged(activity, 800, 480);
		assertEquals(nBefore, Host.engineLog(activity).size());

		Host.surfaceChanged(activity, 1280, 720);
		assertFalse(nBefore == Host.engineLog(activity).size());
	}
}
