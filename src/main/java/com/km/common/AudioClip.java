/*
 * Wraps a MediaPlayer built from a resource, with a playing flag that stops repeated play or pause
 * calls from acting twice and a loop flag that the completion listener reads to restart playback.
 * stop() clears looping and rewinds, and after release() play and pause do nothing.
 */
package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioClip {

	private MediaPlayer mediaPlayer;
	private boolean playing = false;
	private boolean loop = false;
	private static final String TAG = "KM";

	public AudioClip(Context ctx, int resID) {
        mediaPlayer = MediaPlayer.create(ctx, resID);
    	mediaPlayer.setVolume(1000, 1000);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// A clip that finishes without looping is marked not playing, so play() can start
				// it again.
				playing = loop;
				if(loop)
					mp.start();
			}
        });
    }

	public synchronized void play() {
		if (!playing && mediaPlayer != null) {
			playing = true;
            mediaPlayer.start();
        }
	}
    public synchronized void pause() {
		if (playing && mediaPlayer != null) {
			playing = false;
            mediaPlayer.pause();
        }
	}    
    public synchronized void stop() {
       try {
		loop = false;
		if(playing )
		{
			 playing = false;
	         mediaPlayer.pause();
		}
		// Rewinds even when already paused, so the next play() starts from the beginning.
		mediaPlayer.seekTo(0);
      } catch (Exception e) {
            Log.v(TAG, "Audio Stop failed", e);
        }
    }
    public synchronized void loop() {
    	loop = true;
    	playing = true;
        mediaPlayer.start();
    }
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
