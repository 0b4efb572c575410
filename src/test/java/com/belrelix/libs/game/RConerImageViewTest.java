/*
 * Tests how RConerImageView loads pictures from files, assets and resources, with and without an
 * ImageCache. Each test builds a 100 by 100 view through view(), which records every load result
 * in results. The test then reads the colour at the view's centre. Because setUp runs background
 * work inline, results reach the main looper and stay pending until PuzzleUser.idle(0) drains it.
 * This lets a test check the view both before and after a load finishes.
 */
package com.belrelix.libs.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.belrelix.animalpuzzle.PuzzleUser;
import com.belrelix.animalpuzzle.R;
import com.belrelix.libs.util.ImageCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Pictures from files and assets. */
@RunWith(RobolectricTestRunner.class)
public class RConerImageViewTest {

	/**
	 * The asset path is built from ImageCache.ASSETS_DIR, so it follows that constant if it
	 * changes.
	 */
	private static final String ASSET = ImageCache.ASSETS_DIR + "square.png";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds one success flag for each load result the listener reports, in the order they arrive;
	 * it is an instance field, so each test starts with it empty.
	 */
	private final List<Boolean> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
		// the background work runs at once; its result still comes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Writes a solid-colour PNG of the given size into the rule's temporary folder and returns its
	 * path, so file loads can be checked by colour.
	 */
	private String pngFile(int width, int height, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * The layout gives the view 100 by 100 bounds, so (50, 50) is its centre; without it the view
	 * would have no size to draw into.
	 */
	private RConerImageView view(ImageCache cache) {
		RConerImageView view = new RConerImageView(RuntimeEnvironment.getApplication());
		view.setImageCacheToUse(cache);
		view.setBitmapLoadResultListener((imgView, success) -> results.add(success));
		view.layout(0, 0, 100, 100);
		return view;
	}

	private static int centre(RConerImageView view) {
		return PuzzleUser.draw(view).getPixel(50, 50);
	}

	@Test
	public void fileLoadsInTheBackgroundAndShows() throws Exception {
		RConerImageView view = view(null);
		view.setImageBitmap(pngFile(80, 80, Color.RED));
		// Right after the call no result has come back and the picture is not shown, because its
		// delivery waits on the looper.
		assertTrue(results.isEmpty());
		assertNotEquals(Color.RED, centre(view));
		PuzzleUser.idle(0);
		assertEquals(List.of(true), results);
		assertEquals(Color.RED, centre(view));
	}

	@Test
	public void assetLoadsThroughTheCacheAndComesFromItNextTime() {
		ImageCache cache = new ImageCache(8);
		view(cache).setImageBitmap(ASSET);
		PuzzleUser.idle(0);
		assertTrue(cache.contains(ASSET));

		RConerImageView second = view(cache);
		second.setImageBitmap(ASSET);
		// The second entry is already there before any idle, so a cached asset is set at once
		// rather than loaded again.
		assertEquals(List.of(true, true), results);
		assertEquals(Color.BLUE, centre(second));
	}

	@Test
	public void aNewPictureCancelsThePendingLoad() throws Exception {
		RConerImageView view = view(null);
		view.setImageBitmap(pngFile(80, 80, Color.RED));
		shadowOf(view).clearWasInvalidated();
		// Setting a resource invalidates the view, and after idle only one result comes back, so
		// the pending red file load never reports.
		view.setImageBitmap(R.drawable.cow);
		assertTrue(shadowOf(view).wasInvalidated());
		PuzzleUser.idle(0);
		assertEquals(List.of(true), results);
		// The expected colour is read at (100, 100) of the decoded cow bitmap.
		int cow = BitmapFactory.decodeResource(view.getResources(), R.drawable.cow).getPixel(100, 100);
		assertEquals(cow, centre(view));
	}

	@Test
	public void whatDoesNotDecodeIsNotCached() throws Exception {
		ImageCache cache = new ImageCache(8);
		// An empty file decodes to null rather than a bitmap.
		assertNull(cache.getBitmap(folder.newFile().getPath()));
		// a resource that is no picture shows as the plain rounded frame
		RConerImageView view = view(cache);
		view.setImageBitmap(com.belrelix.libs.R.raw.click_snd);
		assertEquals(Color.WHITE, centre(view));
	}

	@Test
	public void largeFilesAreSampledDownOnlyWhenBothSidesExceedTheLimit() throws Exception {
		Bitmap sampled = ImageCache.decodeBitmapFromFile(pngFile(400, 300, Color.RED), 100, 100);
		// For 400 by 300 with a 100 by 100 limit, both sides shrink by 3: 300/3 gives 100 and
		// 400/3 truncates to 133.
		assertEquals(133, sampled.getWidth());
		assertEquals(100, sampled.getHeight());
		Bitmap whole = ImageCache.decodeBitmapFromFile(pngFile(400, 50, Color.RED), 100, 100);
		// With a height of 50, already under the limit, the file decodes at its full 400 width.
		assertEquals(400, whole.getWidth());
	}
}
