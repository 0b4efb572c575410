/*
 * Robolectric tests of the main screen after PuzzleUser.startMain has checked three animals, on
 * the default 2 x 2 board. They cover the slices the board draws, turning cells by tap and by
 * upward swipe, bingo and the whole picture, the hint cycling through the animals, a rebuild after
 * a size change, and closing when fewer than two animals remain. The tests read and overwrite
 * package-level fields of CubePlayField and PlayHint, and call drawPlayField to set up known
 * boards. Colours are compared with the pixel at (100, 100) of each source picture.
 */
package com.belrelix.libs.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belrelix.animalpuzzle.MainActivity;
import com.belrelix.animalpuzzle.PrefsActivity;
import com.belrelix.animalpuzzle.PuzzleUser;
import com.belrelix.animalpuzzle.R;
import com.belrelix.animalpuzzle.SelectActivity;
import com.belrelix.libs.animation.BingoAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen's board and hint picture. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainActivity> main;
	private CubePlayField field;

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
		// Checks the first three animals and returns through the selection screen, which makes the
		// main screen build its board.
		main = PuzzleUser.startMain(3);
		field = main.get().findViewById(R.id.main_play_field);
	}

	/** Colour at the centre of an animal's picture, where every slice of it is opaque. */
	private int animalColour(int index) {
		return BitmapFactory.decodeResource(field.getResources(), field.playSet.imgsToPlay.get(index).imgResId)
				.getPixel(100, 100);
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private int cellColour(int row, int col) {
		// Cell centre: imgLeft + playCellWidth * col + playCellWidth / 2, and the same for rows.
		return PuzzleUser.draw(field).getPixel(field.imgLeft + field.playCellWidth * col + field.playCellWidth / 2,
				field.imgTop + field.playCellHeight * row + field.playCellHeight / 2);
	}

	/** A finger put down on the cell and lifted rise px higher, through the celebration view above the board. */
	private void swipe(int row, int col, int rise) {
		View board = (View) field.getParent();
		// The same cell centre in float, from (col + 0.5) and (row + 0.5).
		float x = field.imgLeft + field.playCellWidth * (col + 0.5f);
		float y = field.imgTop + field.playCellHeight * (row + 0.5f);
		PuzzleUser.touch(board, MotionEvent.ACTION_DOWN, x, y);
		// The finger is lifted rise px higher, then 1000 ms of looper time lets the posted work
		// and animations run.
		PuzzleUser.touch(board, MotionEvent.ACTION_UP, x, y - rise);
		PuzzleUser.idle(1000);
	}

	@Test
	public void boardShowsSlicesOfTheChosenAnimals() {
		assertEquals(3, field.playSet.imgsToPlay.size());
		assertEquals(2, field.playField.length);
		assertEquals(2, field.playField[0].length);
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 2; col++) {
				assertEquals(animalColour(field.playField[row][col]), cellColour(row, col));
			}
		}
	}

	@Test
	public void tapTurnsCellForwardAndUpwardSwipeBackWithWrap() {
		// Values index imgsToPlay, so with three animals they range from 0 to 2.
		field.playField = new int[][]{{2, 1}, {0, 1}};
		field.drawPlayField();
		// A tap turns forward with wrap: 2 goes to 0.
		swipe(0, 0, 0);
		assertEquals(0, field.playField[0][0]);
		assertEquals(animalColour(0), cellColour(0, 0));
		assertTrue(PuzzleUser.played(com.belrelix.libs.R.raw.click_snd));
		assertFalse(field.isBingo);
		// A rise of 15 px still counts as a tap, 0 → 1, while 16 px below counts as a swipe and
		// turns back with wrap, 0 → 2.
		swipe(0, 0, 15);
		assertEquals(1, field.playField[0][0]);
		swipe(1, 0, 16);
		assertEquals(2, field.playField[1][0]);
		assertEquals(animalColour(2), cellColour(1, 0));
	}

	@Test
	public void sameAnimalEverywhereDrawsWholePictureAndCelebrates() {
		BingoAnimationView bingo = main.get().findViewById(R.id.main_bingo);
		// The corner cell needs two taps, 2 → 0 → 1, so bingo comes only on the second.
		field.playField = new int[][]{{1, 1}, {1, 2}};
		field.drawPlayField();
		// x of one cell width and y of half a cell height is a point on the edge between the two
		// top cells; it is transparent (0) while the board shows slices and filled after bingo.
		int gapX = field.playCellWidth, gapY = field.playCellHeight / 2;
		assertEquals(0, field.playBitmap.getPixel(gapX, gapY));
		swipe(1, 1, 0);
		assertFalse(field.isBingo);
		swipe(1, 1, 0);
		assertTrue(field.isBingo);
		assertEquals(animalColour(1), field.playBitmap.getPixel(gapX, gapY));
		// the turned corner cell keeps no piece of the animals it showed before
		Bitmap picture = field.loadBitmap(field.playSet.imgsToPlay.get(1).imgResId);
		// After bingo, every pixel of the board bitmap equals animal 1 scaled to the field size.
		assertArrayEquals(pixels(Bitmap.createScaledBitmap(picture, field.playFieldWidth, field.playFieldHeight, true)),
				pixels(field.playBitmap));
		assertTrue(bingo.isAnimationStarted());
		// During the celebration a tap leaves the cell at 1.
		swipe(0, 0, 0);
		assertEquals(1, field.playField[0][0]);
	}

	@Test
	public void hintShowsNextChosenAnimalOnEachTapAndWraps() {
		PlayHint hint = main.get().findViewById(R.id.main_hint);
		// The hint starts on animal 0, and each tap moves it on to 1, then 2, then back to 0.
		int[] expected = {1, 2, 0};
		assertEquals(field.playSet.imgsToPlay.get(0).imgResId, hint.bitmapResId);
		for (int index : expected) {
			PuzzleUser.touch(hint, MotionEvent.ACTION_DOWN, 10, 10);
			assertEquals(field.playSet.imgsToPlay.get(index).imgResId, hint.bitmapResId);
		}
		assertTrue(PuzzleUser.played(com.belrelix.libs.R.raw.click_snd));
		assertEquals(animalColour(0), PuzzleUser.draw(hint).getPixel(hint.getWidth() / 2, hint.getHeight() / 2));
		// taken off the screen and put back at the same size, it still shows and turns
		ViewGroup parent = (ViewGroup) hint.getParent();
		// The hint goes back into the same slot, and the looper is idled so the re-added view is
		// laid out.
		int at = parent.indexOfChild(hint);
		parent.removeView(hint);
		parent.addView(hint, at);
		PuzzleUser.idle(0);
		assertEquals(animalColour(0), PuzzleUser.draw(hint).getPixel(hint.getWidth() / 2, hint.getHeight() / 2));
		PuzzleUser.touch(hint, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(animalColour(1), PuzzleUser.draw(hint).getPixel(hint.getWidth() / 2, hint.getHeight() / 2));
	}

	@Test
	public void chosenSizeRebuildsTheBoard() {
		// Button id 110 is size entry 10, 4 x 4. After the return the activity is recreated, so
		// the field is looked up again.
		main.get().findViewById(R.id.main_prefs_btn).performClick();
		Intent prefsIntent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, prefsIntent).setup();
		prefs.get().findViewById(100 + 10).performClick();
		PuzzleUser.returnTo(main, prefsIntent, prefs);
		field = main.get().findViewById(R.id.main_play_field);
		assertEquals(4, field.playField.length);
		assertEquals(4, field.playField[0].length);
	}

	@Test
	public void fewerThanTwoAnimalsAfterFirstChoiceClosesTheApp() {
		// Unchecking two of the three animals leaves one. Return cancels, yet main finishes
		// because the saved set now has fewer than two animals.
		main.get().findViewById(R.id.main_select_btn).performClick();
		Intent selectIntent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, selectIntent).setup();
		GridView grid = select.get().findViewById(R.id.sel_img_grid);
		grid.getChildAt(0).findViewById(R.id.sel_img_chb).performClick();
		grid.getChildAt(1).findViewById(R.id.sel_img_chb).performClick();
		select.get().findViewById(R.id.sel_return_btn).performClick();
		PuzzleUser.returnTo(main, selectIntent, select);
		assertTrue(main.get().isFinishing());
	}
}
