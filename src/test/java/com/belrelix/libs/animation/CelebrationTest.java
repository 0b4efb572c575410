package com.belrelix.libs.animation;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import com.belrelix.animalpuzzle.MainActivity;
import com.belrelix.animalpuzzle.Prefs;
import com.belrelix.animalpuzzle.PuzzleUser;
import com.belrelix.animalpuzzle.R;
import com.nineoldandroids.animation.Animator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The celebration on bingo. */
@RunWith(RobolectricTestRunner.class)
public class CelebrationTest {

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
	}

	private static void tapCentre(View view, BingoImageHolder img) {
		PuzzleUser.touch(view, MotionEvent.ACTION_DOWN, img.getX() + img.getWidth() / 2, img.getY() + img.getHeight() / 2);
	}

	@Test
	public void poppingEveryImageStartsNewGameAndNextKind() {
		// A 2 x 1 board with two animals always starts with two different cells, so one turn is bingo.
		Prefs.setCubeDimenId(RuntimeEnvironment.getApplication(), 0);
		ActivityController<MainActivity> main = PuzzleUser.startMain(2);
		BingoAnimationView bingo = main.get().findViewById(R.id.main_bingo);
		View board = (View) bingo.getParent();
		for (int kind : new int[]{BingoAnimationView.BUBBLE_ANIM, BingoAnimationView.BALOON_ANIM}) {
			PuzzleUser.touch(board, MotionEvent.ACTION_DOWN, board.getWidth() / 2, board.getHeight() / 4);
			PuzzleUser.touch(board, MotionEvent.ACTION_UP, board.getWidth() / 2, board.getHeight() / 4);
			PuzzleUser.idle(1000);
			assertTrue(bingo.isAnimationStarted());
			assertEquals(kind, bingo.bingoSets.get(bingo.curBingoSetNum).animationType);
			while (!bingo.curImgHolders.isEmpty()) {
				BingoImageHolder shown = null;
				for (BingoImageHolder img : bingo.curImgHolders) {
					if (img.getAnimator().isRunning()) {
						shown = img;
					}
				}
				if (shown == null) {
					PuzzleUser.idle(100);
					continue;
				}
				int left = bingo.curImgHolders.size();
				tapCentre(board, shown);
				assertEquals(left - 1, bingo.curImgHolders.size());
			}
			assertTrue(PuzzleUser.played(R.raw.pop_snd));
		}
	}

	@Test
	public void tappedBallDropsToTheFloor() {
		BingoAnimationView bingo = new BingoAnimationView(RuntimeEnvironment.getApplication());
		bingo.layout(0, 0, 320, 400);
		bingo.addBingoSet(BingoAnimationView.BALL_ANIM, new int[]{R.drawable.ball}, 70, 70, 4, BingoAnimationView.NO_SOUND);
		bingo.startAnimation(8000);
		// the last ball waits for its start and is not drawn, so a tap where it sits leaves it be
		BingoImageHolder waiting = bingo.curImgHolders.get(bingo.curImgHolders.size() - 1);
		Animator itsRun = waiting.getAnimator();
		tapCentre(bingo, waiting);
		assertSame(itsRun, waiting.getAnimator());
		assertFalse(itsRun.isRunning());
		// the first one has started and is the only one drawn, so the tap is its own
		BingoImageHolder ball = bingo.curImgHolders.get(0);
		tapCentre(bingo, ball);
		assertTrue(bingo.curImgHolders.contains(ball));
		float floor = 400 - ball.getHeight();
		int steps = 0;
		for (; bingo.curImgHolders.contains(ball); steps++) {
			PuzzleUser.idle(100);
		}
		assertEquals(floor, ball.getY(), 0.01f);
		// It falls in about a second, not in the four or eight that its own run lasts.
		assertTrue(steps > 2 && steps <= 11);
	}
}
