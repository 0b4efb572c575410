/*
 * Robolectric tests of the settings screen: how the size radio buttons are laid out and saved, the
 * preview that redraws after a size is picked, and the name-hint check box. Each test starts from
 * a reset process state, and tearDown puts back the US locale because one test changes the default
 * locale.
 */
package com.belrelix.animalpuzzle;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

	/**
	 * Size buttons have ids 100 + index into Prefs.cubeDimens, so id 110 is entry 10.
	 */
	private static final int START_RADIO_ID = 100;

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void sizeButtonsShowTheSavedSizeAndPickingOneSavesAndRedrawsIt() {
		// With id 5 saved, only the sixth button may be checked when the screen opens.
		Prefs.setCubeDimenId(RuntimeEnvironment.getApplication(), 5);
		PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		int[] columns = {R.id.pref_radio_l1, R.id.pref_radio_l2, R.id.pref_radio_l3, R.id.pref_radio_l4};
		// Number of buttons in each of the four columns, 3 + 4 + 5 + 4 = 16 in all.
		int[] counts = {3, 4, 5, 4};
		for (int i = 0; i < 4; i++) {
			assertEquals(counts[i], ((LinearLayout) activity.findViewById(columns[i])).getChildCount());
		}
		for (int i = 0; i < Prefs.cubeDimens.length; i++) {
			RadioButton button = activity.findViewById(START_RADIO_ID + i);
			assertEquals(Prefs.cubeDimens[i], button.getText().toString());
			assertEquals(i == 5, button.isChecked());
		}

		PrefImage preview = activity.findViewById(R.id.pref_img);
		// A point one quarter of the way across the preview, after its shadow width is taken off.
		// The grid colour only appears there after size 10 is picked, which is a 4 x 4 grid with a
		// line at each quarter.
		int quarter = (preview.getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.select_shadow_width)) / 4;
		int gridColour = activity.getResources().getColor(R.color.PlayGrid);
		assertNotEquals(gridColour, PuzzleUser.draw(preview).getPixel(quarter, preview.getHeight() / 2));

		// Picking button 110 unchecks button 105 and saves id 10, which reads back as 4 rows and 4
		// columns.
		activity.findViewById(START_RADIO_ID + 10).performClick();
		assertFalse(((RadioButton) activity.findViewById(START_RADIO_ID + 5)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(START_RADIO_ID + 10)).isChecked());
		assertEquals(10, Prefs.getCubeDimenId(activity));
		assertEquals(4, Prefs.getRowsCount(activity));
		assertEquals(4, Prefs.getColoumnsCount(activity));
		assertEquals(gridColour, PuzzleUser.draw(preview).getPixel(quarter, preview.getHeight() / 2));
	}

	@Test
	public void nameHintCheckBoxSavesItsStateAndShowsOnlyInEnglishAndRussian() {
		PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		CheckBox hint = activity.findViewById(R.id.pref_hint_chb);
		assertTrue(hint.isChecked());
		hint.performClick();
		assertFalse(Prefs.getHintEnabled(activity));
		hint.performClick();
		assertTrue(Prefs.getHintEnabled(activity));

		// A new screen is built after each change of default locale. Russian keeps the box
		// visible, and German removes it from the layout with GONE.
		Locale.setDefault(new Locale("ru"));
		activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pref_hint_chb).getVisibility());
		Locale.setDefault(Locale.GERMANY);
		activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.pref_hint_chb).getVisibility());
	}
}
