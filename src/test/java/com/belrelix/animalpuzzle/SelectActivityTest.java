/*
 * Robolectric tests of the choose-animals screen: how the grid cells draw and when they redraw,
 * checking and unchecking animals, the two-animal rule for Play, the name sound, and the banner
 * with its hint toast and ad listener. setUp resets the process state and builds the screen. Some
 * tests build it again, with or without newProcess, to check what a later start reads back from
 * storage or from static state.
 */
package com.belrelix.animalpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrelix.libs.game.BorderedImageView;
import com.belrelix.libs.util.MyBanner;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing animals and the banner on that screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

	/**
	 * Kept so a test can drive the screen through pause, stop and destroy before building it
	 * again.
	 */
	private ActivityController<SelectActivity> controller;
	private SelectActivity activity;

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
		start();
	}

	/**
	 * Toasts are cleared first because the banner shows its hint toast when the screen starts, and
	 * the tests read the latest toast.
	 */
	private void start() {
		ShadowToast.reset();
		controller = Robolectric.buildActivity(SelectActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Positions index the grid's laid-out children, and the tests take child i to be row i of the
	 * animal table.
	 */
	private CheckBox checkBox(int position) {
		GridView grid = activity.findViewById(R.id.sel_img_grid);
		return grid.getChildAt(position).findViewById(R.id.sel_img_chb);
	}

	/**
	 * The animal table row for a grid position, indexed by the AnimalsPlaySet constants.
	 */
	private int[] animal(int position) {
		return Prefs.getCurrentPlaySet(activity).imgsInfo[position];
	}

	@Test
	public void gridShowsEveryAnimalOnItsOwnColour() {
		GridView grid = activity.findViewById(R.id.sel_img_grid);
		// The adapter holds 32 animals, but the loop checks only the cells that have been laid
		// out.
		assertEquals(32, grid.getAdapter().getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			Bitmap cell = PuzzleUser.draw(grid.getChildAt(i).findViewById(R.id.sel_img));
			Bitmap small = BitmapFactory.decodeResource(activity.getResources(), animal(i)[Prefs.AnimalsPlaySet.SMALL_IMG_ID]);
			// inside the border: the background in the corner, the small image in the middle
			assertEquals(animal(i)[Prefs.AnimalsPlaySet.COLOR_ID], cell.getPixel(22, 22));
			assertEquals(small.getPixel(32, 32), cell.getPixel(48, 48));
		}
	}

	@Test
	public void cellRedrawsForNewPictureColourSizeAndAfterReattach() {
		BorderedImageView image = ((GridView) activity.findViewById(R.id.sel_img_grid)).getChildAt(0).findViewById(R.id.sel_img);
		int colour = animal(1)[Prefs.AnimalsPlaySet.COLOR_ID];
		// The flag is cleared before each change so that each assert sees only the invalidate
		// caused by that change.
		shadowOf(image).clearWasInvalidated();
		image.setImageBitmap(animal(1)[Prefs.AnimalsPlaySet.SMALL_IMG_ID]);
		assertTrue(shadowOf(image).wasInvalidated());
		shadowOf(image).clearWasInvalidated();
		image.setBackgroundColor(colour);
		assertTrue(shadowOf(image).wasInvalidated());
		// twice the size: the inner corner of the larger frame shows the background
		image.layout(0, 0, 192, 192);
		// 192 - 170 = 22, so this is the same 22 px inset used at (22, 22), taken from the
		// top-right corner of the larger frame.
		assertEquals(colour, PuzzleUser.draw(image).getPixel(170, 22));
		// taken off the screen and put back at the same size
		ViewGroup cell = (ViewGroup) image.getParent();
		cell.removeView(image);
		cell.addView(image, 0);
		// The view comes back at the same 192 px size, so the frame drawn after reattaching must
		// still fit that size.
		assertEquals(colour, PuzzleUser.draw(image).getPixel(170, 22));
	}

	@Test
	public void playNeedsTwoAnimalsAndTheChoiceIsKept() throws Exception {
		// One animal and Play: a toast is shown and the screen stays open.
		checkBox(0).performClick();
		activity.findViewById(R.id.sel_play_btn).performClick();
		assertEquals(activity.getString(R.string.nothing_to_play), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A second animal, at position 3, lets Play finish the screen with RESULT_OK.
		checkBox(3).performClick();
		activity.findViewById(R.id.sel_play_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The screen is destroyed before the reset so that the choice is read back from storage.
		controller.pause().stop().destroy();

		PuzzleUser.newProcess();
		start();
		assertTrue(checkBox(0).isChecked());
		assertFalse(checkBox(1).isChecked());
		assertTrue(checkBox(3).isChecked());
		assertEquals(2, Prefs.getCurrentPlaySet(activity).imgsToPlay.size());
	}

	@Test
	public void uncheckingRemovesAndReturnCancels() {
		// Checking 2 and 5 and then unchecking 2 leaves only animal 5.
		checkBox(2).performClick();
		checkBox(5).performClick();
		checkBox(2).performClick();
		assertEquals(1, Prefs.getCurrentPlaySet(activity).imgsToPlay.size());
		assertEquals(animal(5)[Prefs.AnimalsPlaySet.IMG_ID], Prefs.getCurrentPlaySet(activity).imgsToPlay.get(0).imgResId);
		// Return finishes the screen with RESULT_CANCELED, whatever is checked.
		activity.findViewById(R.id.sel_return_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void checkingSaysTheNameOnlyWithNameHintsOn() {
		// Checking an animal plays its name sound, not its animal sound.
		checkBox(2).performClick();
		assertTrue(PuzzleUser.played(animal(2)[Prefs.AnimalsPlaySet.NAME_SOUND_ID]));
		assertFalse(PuzzleUser.played(animal(2)[Prefs.AnimalsPlaySet.SOUND_ID]));

		// The screen is rebuilt without newProcess, so the earlier recordings stay; animal 4 is a
		// different row, so the check is still about this tap.
		Prefs.setHintEnabled(activity, false);
		start();
		checkBox(4).performClick();
		assertFalse(PuzzleUser.played(animal(4)[Prefs.AnimalsPlaySet.NAME_SOUND_ID]));
	}

	@Test
	public void bannerShowsItsHintAndATapOpensTheStoreSearch() {
		// The hint toast is shown as soon as the screen starts.
		assertEquals(activity.getString(com.belrelix.libs.R.string.hint_add), ShadowToast.getTextOfLatestToast());
		MyBanner banner = activity.findViewById(R.id.my_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Down, a 2 px move and up count as a tap, which starts a view intent with the market
		// scheme.
		PuzzleUser.touch(banner, MotionEvent.ACTION_DOWN, 10, 10);
		PuzzleUser.touch(banner, MotionEvent.ACTION_MOVE, 12, 10);
		PuzzleUser.touch(banner, MotionEvent.ACTION_UP, 12, 10);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("market", search.getData().getScheme());
		// one tap, one search
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAdOpenedAndClosedHidesEveryBanner() {
		MyBanner banner = activity.findViewById(R.id.my_banner);
		AdView ad = (AdView) banner.getChildAt(0);
		// Calls the listener directly, in the order the ad SDK would: opened, then closed.
		ad.getAdListener().onAdOpened();
		ad.getAdListener().onAdClosed();
		assertEquals(View.INVISIBLE, banner.getVisibility());

		// Rebuilt without newProcess, so the static hidden state survives: the banner starts
		// invisible, shows no toast, and a touch opens nothing.
		controller.pause().stop().destroy();
		start();
		banner = activity.findViewById(R.id.my_banner);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNull(ShadowToast.getLatestToast());
		PuzzleUser.touch(banner, MotionEvent.ACTION_DOWN, 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// the flag cleared while this banner has no ad: the screen pauses and resumes as before
		MyBanner.clear();
		controller.pause().resume();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
