/*
 * Tests the Player activity end to end under Robolectric: launch, recording from a fake microphone
 * into a file, playback into a shadow AudioTrack, shake-triggered dancing to music, navigation,
 * and releasing and retaking resources. Each test starts from launch, which registers fake media
 * and an accelerometer before setup and then waits for loading to end. The player's background
 * threads run in real time, so waitFor alternates real sleeps with main-looper idling until a
 * condition holds. The static flags on Player and the shadow's sample list are reset between
 * tests.
 */
package com.km.life.squirrel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.km.life.squirrel.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.ShadowSpeaker.class)
public class PlayerTest {
	/* Robolectric's AudioTrack passes short samples to no one: this speaker keeps them, as fast as a real one plays them. */
	@Implements(AudioTrack.class)
	public static class ShadowSpeaker extends ShadowAudioTrack {
		/**
		 * Static and filled from the playback thread, so writes lock on the list; launch clears it
		 * before each test.
		 */
		static final List<Short> played = new ArrayList<Short>();
		/**
		 * Sample rate of the most recent write, which the playback test checks.
		 */
		static int rate;
		@RealObject AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// The rate is read on every write, so the last track written wins.
			rate = track.getSampleRate();
			synchronized (played) {
				for (int i = 0; i < size; i++) played.add(data[offset + i]);
			}
			// Sleeps as long as the samples would take to play: 2205 samples at 22050 Hz gives 100
			// ms, and integer division drops any fraction.
			try { Thread.sleep(size * 1000L / rate); } catch (InterruptedException e) {}
			// Reports every sample as written, so the caller never retries a partial write.
			return size;
		}
	}

	ActivityController<Player> controller;
	Player player;
	SensorManager sensors;

	@Before
	public void launch() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.km.life.squirrel/" + R.raw.dance),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowSpeaker.played.clear();
		// Checks that the manifest's launcher entry is Player before building it from that intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.km.life.squirrel");
		assertEquals(Player.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(Player.class, launch);
		player = controller.get();
		sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
		// Added before setup so a default accelerometer exists when the activity starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
		// Setup alone does not end loading; the test waits for the player's own flag to clear.
		waitFor(() -> !player.loading);
	}

	@After
	public void leave() {
		// Skips pausing a player that a test has already destroyed.
		if (!player.isDestroyed()) controller.pause().stop();
		// These flags are static on Player, so without a reset they would carry into the next
		// test.
		Player.talkingActive = false;
		Player.danceActive = false;
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 2000 rounds of 10 ms sleep plus 10 ms of looper time; the sleep lets background
		// threads run, and the idle runs what they posted.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Fails the test if the condition still does not hold when the rounds run out.
		assertTrue(done.getAsBoolean());
	}

	Bitmap shown() {
		// Assumes the bottom view holds a BitmapDrawable.
		return ((BitmapDrawable) player.bottomImgView.getDrawable()).getBitmap();
	}

	boolean showsNormal() {
		// Compares by identity, so only the exact normal bitmap counts.
		return player.bottomImgView.getVisibility() == View.VISIBLE && shown() == player.normal;
	}

	void shake(float x) throws InterruptedException {
		// Keeps at least 150 ms of real time between events.
		Thread.sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 0}).build());
	}

	/* The microphone hears the samples 0, 1, 2 ...; the count heard so far. */
	int[] speak(final int samples) {
		// A one-element array lets the anonymous source advance the count while the caller reads
		// it.
		final int[] next = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// With 100 samples and reads of 64, the source gives 64, then 36, then 0 for every
				// later read.
				int n = Math.min(size, samples - next[0]);
				for (int i = 0; i < n; i++) data[offset + i] = (short) next[0]++;
				return n;
			}
		});
		return next;
	}

	void record(final int samples) throws InterruptedException {
		final int[] next = speak(samples);
		player.recordButton.performClick();
		assertEquals("Stop", player.recordButton.getText().toString());
		assertFalse(player.playButton.isEnabled());
		waitFor(() -> next[0] == samples);
		player.recordButton.performClick();
		assertEquals("Record", player.recordButton.getText().toString());
		assertTrue(player.playButton.isEnabled());
		// Two bytes per short, so 3000 samples leave a 6000-byte file.
		waitFor(() -> player.recordingFile.length() == 2 * samples && showsNormal());
	}

	@Test
	public void launcherStartsPlayerShowingTheNormalFrame() throws Exception {
		// Play is disabled at launch.
		waitFor(this::showsNormal);
		assertFalse(player.playButton.isEnabled());
	}

	@Test
	public void moreOpensMoreApps() {
		player.findViewById(R.id.more).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(MoreApps.class.getName(), next.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(MoreApps.class, next).setup().get().findViewById(R.id.rootRL));
	}

	@Test
	public void backOpensAppsScreenAndFinishes() throws Exception {
		// Starts recording 100 samples and never stops it, so only leaving the screen can end it.
		final int[] heard = speak(100);
		player.recordButton.performClick();
		waitFor(() -> heard[0] == 100);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(AppsScreen.class.getName(), next.getComponent().getClassName());
		// The player finishes itself after starting AppsScreen.
		assertTrue(player.isFinishing());
		assertNotNull(Robolectric.buildActivity(AppsScreen.class, next).setup().get().findViewById(R.id.home));
		controller.pause().stop().destroy();
		waitFor(() -> player.recordingFile.length() == 200); // the recording ends once the screen is gone
	}

	@Test
	public void recordsTheMicrophoneIntoTheRecordingFile() throws Exception {
		record(3000);
		DataInputStream in = new DataInputStream(new FileInputStream(player.recordingFile));
		// DataInputStream reads big-endian shorts, so the file must hold 0 to 2999 in order in
		// that form.
		for (int i = 0; i < 3000; i++) assertEquals((short) i, in.readShort());
		in.close();
	}

	@Test
	public void playsTheRecordingTwiceAsFastWhileTalking() throws Exception {
		record(27000); // 1.2 s of talk, which ends on the first talking frame
		player.playButton.performClick();
		// Gathers every frame seen while polling.
		final Set<Bitmap> frames = new HashSet<Bitmap>();
		waitFor(() -> { frames.add(shown()); return !Player.talkingActive && showsNormal(); });
		// Keeps only talking frames; more than one shows the talking animation advanced.
		frames.retainAll(Arrays.asList(player.talkingBMP));
		assertTrue(frames.size() > 1);
		assertEquals(22050, ShadowSpeaker.rate);
		assertEquals(27000, ShadowSpeaker.played.size());
		// Every recorded sample reaches the speaker unchanged and in order.
		for (int i = 0; i < 27000; i++) assertEquals((short) i, (short) ShadowSpeaker.played.get(i));
	}

	@Test
	public void shakeDancesToTheMusicForNineRounds() throws Exception {
		// A jump in x from 0 to 20 between two events starts the dance.
		shake(0);
		shake(20);
		assertTrue(Player.danceActive);
		// Reads the dance clip's private player by reflection.
		final MediaPlayer music = ReflectionHelpers.getField(player.dance, "mediaPlayer");
		assertTrue(music.isPlaying());
		final Set<Bitmap> frames = new HashSet<Bitmap>();
		waitFor(() -> { frames.add(shown()); return !Player.danceActive; });
		Thread.sleep(100); // the timer's thread stops the music right after the dance; the looper, idle now, ends no round
		assertFalse(music.isPlaying());
		// Every dance frame must have been seen at least once.
		frames.retainAll(Arrays.asList(player.danceBMP));
		assertEquals(player.danceAnimation.length, frames.size());
		waitFor(this::showsNormal);
	}

	@Test
	public void smallMoveOrShakeWhileRecordingDoesNotDance() throws Exception {
		shake(0);
		// A change of 1 in x is too small to dance.
		shake(1);
		assertFalse(Player.danceActive);
		player.recordButton.performClick();
		// A large shake during recording still does not start the dance.
		shake(20);
		assertFalse(Player.danceActive);
		// Stops the recording again.
		player.recordButton.performClick();
	}

	@Test
	public void leavingReleasesAllAndComingBackTakesThemAgain() throws Exception {
		shake(0);
		shake(20);
		assertTrue(Player.danceActive);
		MediaPlayer music = ReflectionHelpers.getField(player.dance, "mediaPlayer");
		// Lets the dance run for a while before the activity is paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		controller.pause().stop();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Leaving must release the wake lock, the sensor listener and the music, and must hide and
		// drop the bitmaps.
		assertFalse(lock.isHeld());
		assertFalse(shadowOf(sensors).hasListener(player));
		assertFalse(music.isPlaying());
		assertEquals(View.GONE, player.bottomImgView.getVisibility());
		assertNull(player.normal);
		assertNull(player.talkingBMP[0]);
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
			// fail means the talking timer was not cancelled.
			player.talkingTiming.schedule(new TimerTask() { public void run() {} }, 0);
			fail("timer still running");
		} catch (IllegalStateException e) {
		}
		// Coming back takes the lock and listener again and reloads the frames.
		controller.restart().resume();
		assertTrue(lock.isHeld());
		assertTrue(shadowOf(sensors).hasListener(player));
		waitFor(() -> !player.loading && showsNormal());
	}
}
