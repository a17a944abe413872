/*
 * Robolectric tests of the online-news calls. A local HTTP server serves files from a temporary
 * folder, and the http proxy properties send the app's plain HTTP requests to it, whatever host
 * they name. Each test publishes a text file and an image, starts a download and polls until the
 * status leaves INITIATED. The tests then check the saved files, the shown flags and the
 * next-check date kept in the cache directory.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import news.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Online news, fetched from the news stand-in through the JVM's proxy setting.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class NewsTest
{
	private static final byte[] IMAGE = { 1, 2, 3, 4 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private DGKitActivity activity;

	@Before
	public void startNewsServer() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		server = NewsServer.start(folder.getRoot().toPath(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		activity = Host.launch().get();
	}

	@After
	public void stopNewsServer()
	{
		// The properties are cleared so that later test classes do not send their requests to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void publish(String strImageName) throws Exception
	{
		// The text is written with line feeds; the test below expects the saved copy to use
		// carriage returns.
		Files.write(folder.getRoot().toPath().resolve("dgnewsglobal.txt"), "000002 3\nNews text\n".getBytes(StandardCharsets.UTF_8));
		Files.write(folder.getRoot().toPath().resolve(strImageName), IMAGE);
	}

	private int download(boolean bForce) throws Exception
	{
		activity.OnlineNews_DownloadNewNews(bForce);
		// The download finishes off the test thread, so this polls every 50 ms for at most 200
		// rounds, about 10 seconds. A status still INITIATED after that is returned as is and
		// fails the assertion.
		for (int i = 0; i < 200 && activity.OnlineNews_GetDownloadStatus() == DGKitActivity.NEWS_DOWNLOADSTATUS_INITIATED; i++)
		{
			Thread.sleep(50);
		}
		return activity.OnlineNews_GetDownloadStatus();
	}

	private Path nextCheckDateFile()
	{
		// Tests rewrite this file to control whether a download that is not forced goes ahead.
		return Paths.get(activity.getCacheDir().getAbsolutePath(), DGKitActivity.NEWS_BASENAME + "." + DGKitActivity.NEWS_FILE_TYPE_DATE);
	}

	@Test
	public void forcedDownloadGetsTheNews() throws Exception
	{
		publish("dgnewsglobal.gfx");

		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_GOT_NEWS, download(true));
		assertTrue(activity.OnlineNews_HasNews());
		// Every line feed comes back as a carriage return in the saved text.
		assertEquals("000002 3\rNews text\r", new String(Files.readAllBytes(Paths.get(activity.OnlineNews_GetTextPath())), StandardCharsets.UTF_8));
		assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(activity.OnlineNews_GetImagePath())));
		assertFalse(activity.OnlineNews_HasBeenShown());
		assertEquals(-1, activity.OnlineNews_GetHoursBetween());

		activity.OnlineNews_FlagAsShown();
		assertTrue(activity.OnlineNews_HasBeenShown());
		// Flagging the news as shown records the current time, so zero hours have passed since it
		// was last shown.
		assertEquals(0, activity.OnlineNews_GetHoursSinceLastShowDate());

		// Right after a successful download the next-check date lies ahead, so a download that is
		// not forced gives NOT_TIME.
		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_NOT_TIME, download(false));
	}

	@Test
	public void sameVersionAfterTheNextCheckDateIsNoNews() throws Exception
	{
		publish("dgnewsglobal.gfx");
		download(true);
		// A past date lets the next download that is not forced run. Because the text is the same,
		// it finds no news, yet it must still move the date past today.
		Files.write(nextCheckDateFile(), "2000-01-01".getBytes(StandardCharsets.UTF_8));

		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_NO_NEWS, download(false));
		String strToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Dates in yyyy-MM-dd form compare as strings in date order, so a greater string is a
		// later day.
		assertTrue(new String(Files.readAllBytes(nextCheckDateFile()), StandardCharsets.UTF_8).compareTo(strToday) > 0);
	}

	@Test
	public void missingNewsFailsAndChecksAgainTomorrow() throws Exception
	{
		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_FAILED, download(false));
		// Tomorrow is 24 * 3600 * 1000 = 86,400,000 ms ahead, formatted the same way the app
		// writes the date.
		String strTomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
		assertEquals(strTomorrow, new String(Files.readAllBytes(nextCheckDateFile()), StandardCharsets.UTF_8));
		assertFalse(activity.OnlineNews_HasNews());

		activity.OnlineNews_ClearDownloadStatus();
		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_IDLE, activity.OnlineNews_GetDownloadStatus());
	}

	@Test
	@Config(qualifiers = "land-xhdpi")
	public void doubleSizeScreenGetsTheDoubleSizeImage() throws Exception
	{
		// On an xhdpi screen the _x2 image is requested, and the test expects it to be saved as
		// androidnews_x2.gfx.
		publish("dgnewsglobal_x2.gfx");

		assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_GOT_NEWS, download(true));
		assertTrue(activity.OnlineNews_GetImagePath().endsWith("/androidnews_x2.gfx"));
		assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(activity.OnlineNews_GetImagePath())));
	}
}
