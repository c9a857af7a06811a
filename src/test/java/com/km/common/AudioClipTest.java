/*
 * Drives one AudioClip through play, pause, completion, a second play, loop, stop and release on
 * Robolectric's fake media player, checking the player's state after each step. Each step depends
 * on the state the one before it left.
 */
package com.km.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.km.life.squirrel.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioClipTest {
	/**
	 * Lets 300 ms of main-looper time pass, longer than the 200 ms clip, so a started clip reaches
	 * its end.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void playsPausesLoopsStopsAndReleases() {
		// Registers the dance resource as fake media 200 ms long with no preparation delay, so the
		// clip can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.km.life.squirrel/" + R.raw.dance),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), R.raw.dance);
		// Reads the clip's private player by reflection so its shadow state can be checked.
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(clip, "mediaPlayer");
		ShadowMediaPlayer player = shadowOf(mediaPlayer);
		clip.play();
		assertEquals(State.STARTED, player.getState());
		clip.pause();
		assertEquals(State.PAUSED, player.getState());
		// Playing after a pause resumes the clip, and the idle then carries it to completion.
		clip.play();
		idle();
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
		clip.play();
		assertEquals(State.STARTED, player.getState());
		idle();
		clip.loop();
		idle();
		// A looping clip is still started after running past its 200 ms end.
		assertEquals(State.STARTED, player.getState());
		clip.stop();
		// Stopping is expected to leave the player paused rather than stopped.
		assertEquals(State.PAUSED, player.getState());
		clip.release();
		assertEquals(State.END, player.getState());
	}
}
