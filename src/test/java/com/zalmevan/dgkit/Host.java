/*
 * Sets up, in the tests, what the Android system would provide around DGKitActivity. launch links
 * the native library into the app's data dir and registers a billing binder for the store's bind
 * intent. It then builds the activity through its whole setup lifecycle, gives the window focus
 * and reports a surface size for the game view. Tests then use idle to run the main looper and
 * engineLog to read what the engine logged. installEngine must run before the activity is created,
 * since the library link is made per launch.
 */
package com.zalmevan.dgkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The host's part, as Android would do it, for the tests and the start: installs the engine stand-in,
// binds the store stand-in for billing, launches DGKitActivity, gives its window focus and brings up its surface.
final class Host
{
	// One copy of the engine per Robolectric class loader: the JVM binds a library to one loader.
	private static Path engineCopy;

	// The store that the last launch bound for the billing intent
	static StoreBillingService store;

	private Host()
	{
	}

	static void installEngine() throws IOException
	{
		if (engineCopy == null)
		{
			Path built = Paths.get("target", "libDGKit.so").toAbsolutePath();
			// The class loader's identity hash names the copy, so each loader gets its own path
			// under target/engine. REPLACE_EXISTING overwrites a file left by an earlier run that
			// had the same hash.
			Path copy = built.resolveSibling("engine").resolve("libDGKit-" + System.identityHashCode(Host.class.getClassLoader()) + ".so");
			Files.createDirectories(copy.getParent());
			Files.copy(built, copy, StandardCopyOption.REPLACE_EXISTING);
			engineCopy = copy;
		}
		Path link = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "lib", "libDGKit.so");
		Files.createDirectories(link.getParent());
		// The old link is deleted first because createSymbolicLink throws
		// FileAlreadyExistsException when the path exists. Each call then points
		// dataDir/lib/libDGKit.so at this loader's copy.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, engineCopy);
	}

	static ActivityController<DGKitActivity> launch() throws IOException
	{
		installEngine();
		// A new store is made on every launch, so prices and grants never carry over between
		// tests.
		store = new StoreBillingService(RuntimeEnvironment.getApplication());
		// A bindService with this action and package then connects to store through the given
		// component name.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		ActivityController<DGKitActivity> controller = Robolectric.buildActivity(DGKitActivity.class).setup();
		controller.windowFocusChanged(true);
		bringUpSurface(controller.get());
		return controller;
	}

	static void bringUpSurface(DGKitActivity activity)
	{
		View view = activity.findViewById(1);
		// The view's current laid-out size is reported as the surface size.
		surfaceChanged(activity, view.getWidth(), view.getHeight());
	}

	// Android's report that DGView's surface has this size
	static void surfaceChanged(DGKitActivity activity, int nWidth, int nHeight)
	{
		SurfaceView view = activity.findViewById(1);
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, nWidth, nHeight);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> engineLog(Activity activity) throws IOException
	{
		Path log = activity.getFilesDir().toPath().resolve("engine.log");
		// A missing log gives an empty list rather than an exception.
		return Files.exists(log) ? Files.readAllLines(log) : Collections.<String>emptyList();
	}
}
