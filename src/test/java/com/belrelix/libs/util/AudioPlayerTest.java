/*
 * Tests how AudioPlayer queues, overlaps and stops sounds. Timing is driven by PuzzleUser.idle,
 * and each 600 ms step outlasts one 500 ms sound. Sounds added with appendSound wait for the one
 * before to end, while playSound can start a sound alongside others or, with true, stop them.
 */
package com.belrelix.libs.util;

import static org.junit.Assert.*;

import com.belrelix.animalpuzzle.PuzzleUser;
import com.belrelix.animalpuzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sounds; each test sound lasts 500 ms. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private AudioPlayer player;

	@Before
	public void setUp() throws Exception {
		PuzzleUser.newProcess();
		player = new AudioPlayer(RuntimeEnvironment.getApplication());
	}

	@Test
	public void queuedSoundsPlayOneAfterAnother() {
		player.appendSound(R.raw.cow);
		assertTrue(PuzzleUser.played(R.raw.cow));
		player.appendSound(R.raw.owl);
		player.appendSound(R.raw.cat);
		assertFalse(PuzzleUser.played(R.raw.owl));
		// 600 ms lets cow end, so owl starts while cat still waits.
		PuzzleUser.idle(600);
		assertTrue(PuzzleUser.played(R.raw.owl));
		assertFalse(PuzzleUser.played(R.raw.cat));
		PuzzleUser.idle(600);
		assertTrue(PuzzleUser.played(R.raw.cat));
		PuzzleUser.idle(600);
		assertFalse(player.isPlaying());
	}

	@Test
	public void playingWithStopPrevStopsTheOthers() {
		player.playSound(R.raw.cow, false);
		player.playSound(R.raw.owl, false);
		player.appendSound(R.raw.cat);
		// Passing true stops cow and owl and drops the queued cat; only dog plays, and it has
		// ended by 600 ms.
		player.playSound(R.raw.dog, true);
		assertTrue(player.isPlaying());
		PuzzleUser.idle(600);
		assertFalse(player.isPlaying());
		assertFalse(PuzzleUser.played(R.raw.cat));
	}

	@Test
	public void stopEndsAllAndDropsTheQueue() {
		player.playSound(R.raw.cow, false);
		player.appendSound(R.raw.owl);
		player.stopSound();
		assertFalse(player.isPlaying());
		// 1200 ms would cover two sounds, yet owl never starts, so the queue was cleared.
		PuzzleUser.idle(1200);
		assertFalse(PuzzleUser.played(R.raw.owl));
	}
}
