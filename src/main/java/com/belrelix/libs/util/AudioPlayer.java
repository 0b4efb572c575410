/*
 * Plays sound effects, each on its own MediaPlayer kept in players until it completes or is
 * stopped, so several sounds can overlap. Resource ids passed to appendSound wait in playList and
 * start one at a time as earlier players complete. All public methods and the completion callback
 * synchronize on the instance, and that lock is what guards both lists.
 */
package com.belrelix.libs.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    public static final String LOG_TAG = "AudioPlayer";

    private Context context = null;

    private ArrayList<MediaPlayer> players = null;
    private LinkedList<Integer> playList = null;


    public AudioPlayer(Context cnt) {
        context = cnt;
        players = new ArrayList<>();
        playList = new LinkedList<>();
    }

    /**
     * Play a sound, optionally stopping the current ones first
     *
     * @param ResId   - audio res id
     * @param stopPrev - flag, stop previous sound
     */
    public synchronized void playSound(int ResId, boolean stopPrev) {
        // With stopPrev false the new sound overlaps any running ones; with true, stopping also
        // empties the queue.
        if (!players.isEmpty() && stopPrev) stopAllPlayers();

        MediaPlayer pl = MediaPlayer.create(context, ResId);

        // MediaPlayer.create returns null when the resource can't be prepared; the sound is then
        // skipped and nothing is added to players.
        if (pl != null) {
            pl.setOnCompletionListener(this);
            pl.start();
            players.add(pl);
        } else {
            Log.e(LOG_TAG, "Can not create media player for res " + ResId + ", ignore");
        }
    }

    public synchronized void playSound(String fileName, boolean stopPrev) throws IOException {
        if (!players.isEmpty() && stopPrev) stopAllPlayers();

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(fileName);
            mp.setOnCompletionListener(this);
            mp.prepare();
        } catch (IOException e) {
            // a player that can't play is released, not leaked
            mp.release();
            throw e;
        }
        mp.start();

        players.add(mp);
    }

    public synchronized boolean isPlaying() {
        return !players.isEmpty();
    }

    /**
     * Queued ids play in FIFO order: append A, B, C while idle and A starts while B and C wait;
     * when A completes B starts, and when B completes C starts.
     */
    public synchronized void appendSound(int ResId) {
        if (players.isEmpty()) {
            playSound(ResId, false);
        } else {
            playList.add(ResId);
        }
    }

    public synchronized void stopSound() {
        stopAllPlayers();
    }

	/*
     * Interface implementation methods
	 */

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        mp.release();
        players.remove(mp);
        if (!playList.isEmpty()) {
            playSound(playList.poll(), false);
        }
    }

	/*
     * protected functions
	 */

    protected void stopAllPlayers() {
        for (MediaPlayer pl : players) {
            if (pl.isPlaying()) pl.stop();
            pl.release();
        }
        players.clear();
        playList.clear();
    }

}
