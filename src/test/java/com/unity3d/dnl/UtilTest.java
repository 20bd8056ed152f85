/*
 * Exercises the Util bridge against a MainActivity that setUp builds under Robolectric before
 * every test, followed by a fresh Util given that activity through Init. The calls covered are
 * streaming-asset reads, zip extraction run synchronously and asynchronously, expansion (obb)
 * extraction and deletion, refusal of entries that climb out of the output folder, and storage and
 * memory figures. The expansion tests write their own obb zip into shadow external storage through
 * obbFile. Asynchronous runs are polled with IsUnzippedFinished before anything is asserted.
 */
package com.unity3d.dnl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dravinex.dnl.zqgame_sea.UnityPlayerActivity;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game activity and the Util calls Unity's scripts make, on the assets in src/test/assets. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so output folders
	 * taken from it never carry extracted files from one test into another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private Util util;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so Init receives an
		// activity that is already running.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		util = new Util();
		util.Init(activity);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "utf-8");
	}

	@Test
	public void gameActivitiesStartWithVoiceEngine() {
		assertTrue(GCloudVoiceEngine.getInstance().isInited());
		// isFinishing must stay false, so the activity may not finish itself while it is being
		// created, started and resumed.
		assertFalse(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().isFinishing());
	}

	@Test
	public void streamingAssetsExistAndRead() {
		assertTrue(util.IsStreamingAssetsFileExists("hello.txt"));
		assertEquals("hello streaming assets\n", util.ReadStreamingAssetsFileAsString("hello.txt"));
		assertFalse(util.IsStreamingAssetsFileExists("missing.txt"));
		// A missing asset must give an empty string or an empty array rather than null or an
		// exception.
		assertEquals("", util.ReadStreamingAssetsFileAsString("missing.txt"));
		assertArrayEquals(new byte[0], util.ReadStreamingAssetsFileAsBytes("missing.txt"));
	}

	/** main.<version>.<package>.obb in the expansion-file folder of mounted external storage */
	private File obbFile(int version) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pkg = activity.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		// The folder is created here so that the FileOutputStream the tests open on the returned
		// path can create the file.
		dir.mkdirs();
		// For example, version 3 gives main.3.<pkg>.obb inside Android/obb/<pkg>.
		return new File(dir, "main." + version + "." + pkg + ".obb");
	}

	@Test
	public void unzipStreamingAssetsZip() throws Exception {
		File out = tmp.newFolder("out");
		// 124 is the total uncompressed size of the two files checked below: the 120 characters of
		// a.txt plus the 4 of "beta".
		assertEquals(124, util.GetUncompressedStreamingAssetsFileSize("data.zip"));
		// With false the call runs synchronously, so the finished and failed flags can be read
		// straight after it.
		assertTrue(util.UnzipStreamingAssetsFile("data.zip", out.getPath(), false));
		assertTrue(util.IsUnzippedFinished());
		assertFalse(util.IsUnzippedFailed());
		// progress counts compressed bytes (11 + 6) against the asset's 219 bytes
		assertEquals(17f / 219f, util.GetUnzippedProgress(), 0.0001f);
		assertEquals(120, read(new File(out, "a.txt")).length());
		assertEquals("beta", read(new File(out, "sub/b.txt")));

		File async = tmp.newFolder("async");
		assertTrue(util.UnzipStreamingAssetsFile("data.zip", async.getPath(), true));
		// Polls at most 100 times with 50 ms between polls, so the asynchronous run has about 5
		// seconds to finish.
		for (int i = 0; i < 100 && !util.IsUnzippedFinished(); i++) {
			Thread.sleep(50);
		}
		assertTrue(util.IsUnzippedFinished());
		assertEquals("beta", read(new File(async, "sub/b.txt")));

		// broken.zip is data.zip cut inside its first entry
		assertTrue(util.UnzipStreamingAssetsFile("broken.zip", out.getPath(), false));
		// UnzipStreamingAssetsFile still returns true for the broken archive. The failure has to
		// show in IsUnzippedFailed and a non-empty GetZipLastError, which replace the success left
		// by the earlier runs on this Util.
		assertTrue(util.IsUnzippedFinished());
		assertTrue(util.IsUnzippedFailed());
		assertNotNull(util.GetZipLastError());
		assertFalse(util.GetZipLastError().isEmpty());
	}

	@Test
	public void expansionFileExtractAndDelete() throws Exception {
		File obb = obbFile(3);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("data/level1.bin"));
		zip.write(new byte[300]);
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("obb".getBytes("utf-8"));
		zip.close();

		// The 300 zero bytes of level1.bin plus the 3 bytes of "obb" make 303.
		assertEquals(303, util.GetUncompressedExpansionFileSize(3));
		// written as a stream, so each entry's size only follows its data
		assertEquals(303, new ApkExpansionFilesHandler(activity).GetUncompressedFileSize(new FileInputStream(obb)));
		File out = tmp.newFolder("obb");
		// The call returns nothing, so the test reads success only from
		// IsExtractExpansionFilesFailed.
		util.ExtractExpansionFiles(3, out.getPath(), false);
		assertFalse(util.IsExtractExpansionFilesFailed());
		assertEquals(300, new File(out, "data/level1.bin").length());
		assertEquals("obb", read(new File(out, "readme.txt")));

		File async = tmp.newFolder("obbAsync");
		util.ExtractExpansionFiles(3, async.getPath(), true);
		// The asynchronous expansion run is waited on with IsUnzippedFinished, the same flag the
		// streaming-asset unzip sets.
		for (int i = 0; i < 100 && !util.IsUnzippedFinished(); i++) {
			Thread.sleep(50);
		}
		assertTrue(util.IsUnzippedFinished());
		assertFalse(util.IsExtractExpansionFilesFailed());
		assertEquals("obb", read(new File(async, "readme.txt")));

		assertTrue(util.DeleteExpansionFile(3));
		assertFalse(obb.exists());
		util.ExtractExpansionFiles(3, out.getPath(), false);
		// Once the obb is deleted, extraction must report failure and the size must come back as
		// 0, with no exception thrown.
		assertTrue(util.IsExtractExpansionFilesFailed());
		assertEquals(0, util.GetUncompressedExpansionFileSize(3));
	}

	@Test
	public void unzipKeepsEntriesInsideOutputPath() throws Exception {
		File obb = obbFile(4);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		// Resolved against out, "../evil.txt" names slip/evil.txt, which is the file that must
		// never appear.
		zip.putNextEntry(new ZipEntry("../evil.txt"));
		zip.write("evil".getBytes("utf-8"));
		zip.close();
		// newFolder("slip", "out") creates both levels, so the parent that evil points at already
		// exists inside the temporary folder.
		File out = tmp.newFolder("slip", "out");
		File evil = new File(out.getParentFile(), "evil.txt");

		util.ExtractExpansionFiles(4, out.getPath(), false);
		assertTrue(util.IsExtractExpansionFilesFailed());
		assertFalse(evil.exists());

		ApkExpansionFilesHandler handler = new ApkExpansionFilesHandler(activity);
		// UnzipFile returns true even when it refuses the entry, so the refusal is checked through
		// IsUnzippedFailed.
		assertTrue(handler.UnzipFile(new FileInputStream(obb), out.getPath(), false));
		assertTrue(handler.IsUnzippedFailed());
		assertFalse(evil.exists());
	}

	@Test
	public void deviceFacts() {
		assertEquals(3, util.GetBundleVersionCode());
		// The arguments are blockCount 100, freeBlocks 50 and availableBlocks 25, so the expected
		// value is the available count times the block size, not the free count.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 50, 25);
		assertEquals(25L * ShadowStatFs.BLOCK_SIZE, util.GetSystemStorage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 80, 40);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, util.GetExternalStorage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Once storage is marked removed the figure must be 0, even though stats are still
		// registered for that directory.
		assertEquals(0, util.GetExternalStorage());
		// Total memory comes from the environment the test runs in, so the test only checks that
		// it is positive.
		assertTrue(util.getTotalMemory() > 0);
	}
}
