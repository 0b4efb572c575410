/*
 * Tests of the Prefs store over Robolectric's SharedPreferences. They cover the default 2 x 2 grid
 * and the range check on size ids, the locale-gated name hint, the rated flag, a counter that
 * grows on each read, and the dot-wrapped text in which the selection is saved.
 * PuzzleUser.newProcess clears the cached play set so that reads go back to storage.
 */
package com.belrelix.animalpuzzle;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The settings store. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void gridSizeIgnoresInvalidIds() {
		// With nothing saved, the grid is 2 rows by 2 columns.
		assertEquals(2, Prefs.getRowsCount(context));
		assertEquals(2, Prefs.getColoumnsCount(context));
		// 13 is saved. Then -1 and cubeDimens.length are outside the valid range and leave it in
		// place, and id 13 reads back as 5 rows and 3 columns.
		Prefs.setCubeDimenId(context, 13);
		Prefs.setCubeDimenId(context, -1);
		Prefs.setCubeDimenId(context, Prefs.cubeDimens.length);
		assertEquals(13, Prefs.getCubeDimenId(context));
		assertEquals(5, Prefs.getRowsCount(context));
		assertEquals(3, Prefs.getColoumnsCount(context));
	}

	@Test
	public void nameHintsAreOnByDefaultAndOnlyInEnglishAndRussian() {
		assertTrue(Prefs.getHintEnabled(context));
		Prefs.setHintEnabled(context, false);
		assertFalse(Prefs.getHintEnabled(context));
		Prefs.setHintEnabled(context, true);
		// With the flag saved as true, a French default locale still makes the getter return
		// false.
		Locale.setDefault(Locale.FRANCE);
		assertFalse(Prefs.getHintEnabled(context));
	}

	@Test
	public void ratedFlagAndFilesCounter() {
		assertFalse(Prefs.isRated(context));
		Prefs.setRated(context);
		assertTrue(Prefs.isRated(context));
		// Each call returns a number one higher than the last: 1, then 2.
		assertEquals(1, Prefs.getFilesCount(context));
		assertEquals(2, Prefs.getFilesCount(context));
	}

	@Test
	public void selectionIsSavedAsDotWrappedIdsAndRestoredInTableOrder() throws Exception {
		Prefs.AnimalsPlaySet set = Prefs.getCurrentPlaySet(context);
		int[] cow = set.imgsInfo[0], owl = set.imgsInfo[1];
		// The owl is added before the cow, with the table row's fields passed in the order 0, 1,
		// 2, 4, 3.
		set.addImg(owl[0], owl[1], owl[2], owl[4], owl[3]);
		set.addImg(cow[0], cow[1], cow[2], cow[4], cow[3]);
		Prefs.savePlaySet(context);
		// Ids are saved in the order they were added, each one wrapped in dots, so the text reads
		// "." + owl + ".." + cow + ".".
		assertEquals("." + owl[0] + ".." + cow[0] + ".",
				context.getSharedPreferences("CubePuzzle_Prefs", Context.MODE_PRIVATE).getString("SelImagesID", null));

		// After a reset, the set follows table order, so the cow at row 0 comes before the owl at
		// row 1, and its sound ids come from the table row.
		PuzzleUser.newProcess();
		set = Prefs.getCurrentPlaySet(context);
		assertEquals(2, set.imgsToPlay.size());
		Prefs.AnimalsPlaySet.AnimalImgInfo first = (Prefs.AnimalsPlaySet.AnimalImgInfo) set.imgsToPlay.get(0);
		assertEquals(cow[0], first.imgResId);
		assertEquals(cow[Prefs.AnimalsPlaySet.NAME_SOUND_ID], first.nameSoundResId);
		assertEquals(cow[Prefs.AnimalsPlaySet.SOUND_ID], first.bingoSoundResId);
		assertEquals(owl[0], set.imgsToPlay.get(1).imgResId);

		// only whole ids match
		context.getSharedPreferences("CubePuzzle_Prefs", Context.MODE_PRIVATE).edit()
				.putString("SelImagesID", "." + cow[0] + "0.").commit();
		// The cow's id with an extra 0 on the end does not contain "." + cow + ".", so even the
		// cow is not picked.
		PuzzleUser.newProcess();
		assertTrue(Prefs.getCurrentPlaySet(context).imgsToPlay.isEmpty());
	}
}
