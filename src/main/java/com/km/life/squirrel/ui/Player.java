/*
 * Records the microphone into a temporary PCM file, plays it back at twice the recording sample
 * rate, and animates a character image while the clip plays or after the phone is shaken. Timer
 * tasks and the accelerometer callback change shared flags and the frame index currentBottom, then
 * post an empty message to a Handler. On the UI thread, that Handler picks the bitmap for the
 * first active state. Bitmaps are decoded by a background task started in onStart, and until it
 * clears loading the handler only shows the idle image. onStop cancels the timer, unregisters the
 * sensor, releases the wake lock and recycles the bitmaps, so onStart rebuilds all of them each
 * time.
 */
package com.km.life.squirrel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.km.common.AudioClip;
import com.km.life.squirrel.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static state flags belong to the class, not the instance, so onStart does not reset them and
 * they keep whatever value they had when the activity last stopped.
 */
public class Player extends Activity implements SensorEventListener  {
	private static final String TAG = "KM";
	ImageView bottomImgView;
	public static boolean talkingActive = false;
	public static boolean talkingDone = false;
	public static  boolean hurtActive = false;
	public static boolean danceActive = false;
	public static boolean boredActive = false;
	int boredCurrent = 0;
	/**
	 * Set in onStart; the first handler message after that shows the idle image, making the view
	 * visible again after onStop hid it.
	 */
	boolean firstTime = false;
	/*
	*  Animation frames and other data
	*/
	int talkingAnimation[]  = new int[]{R.drawable.talking0,R.drawable.talking1,R.drawable.talking2,
			R.drawable.talking3,R.drawable.talking4};
	Bitmap[] talkingBMP;
	/**
	 * With this empty table hurtBMP gets length 0*2+1 = 1 and holds only the idle image.
	 */
	int hurtAnimation[]  = new int[]{};
	Bitmap[] hurtBMP;
	int danceAnimation[]  = new int[]{R.drawable.dancing0,R.drawable.dancing1,R.drawable.dancing2,
			R.drawable.dancing3,R.drawable.dancing4};
	Bitmap[] danceBMP;
	AudioClip dance;
	AudioClip ouch;
	Bitmap normal;
	Bitmap loadingImg;
	/**
	 * Stays true from onStart until ImageLoaderTask finishes, so the handler never indexes frame
	 * arrays that are still being built.
	 */
	boolean loading = true;
	/**
	 * Frame index into whichever animation array is active; timer tasks, the sensor callback and
	 * the button handlers all write it.
	 */
	int currentBottom = 0;
	/**
	 * Counts completed dance cycles; DanceThread ends the dance when this reaches 9.
	 */
	int danceTimes = 0;

	
	
	
	/*
	 * Sound things
	 */
	Timer talkingTiming;
	Timer soundPoler;
	Button playButton;
	Button recordButton;
	/**
	 * Volatile because the Recorder's background loop polls it while onRecord and onDestroy change
	 * it on the UI thread.
	 */
	volatile boolean recording= false;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * One-shot request for the handler to show the idle image; the handler clears it once it has
	 * been applied.
	 */
	boolean reset = false;
	private long lastActive = System.currentTimeMillis();
	Handler handler = null;
	
	
	/*
	 * Sensor management
	 */
	
	private long lastUpdate = -1;
	private long currentTime = -1;
	private float last_x;
	private float last_y;
	private float last_z;
	private float current_x;
	private float current_y;
	private float current_z;
	private float currenForce;
	/**
	 * Compared with the scaled change in acceleration computed in onSensorChanged.
	 */
	private static final int FORCE_THRESHOLD = 900;
	private SensorManager sensorManager;
	private Sensor sensor;
	
	
	/*
	 * Sensor axes and audio recording settings
	 */
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;
	private boolean recordAvailable = false;
	int frequency = 11025;
	/**
	 * Playback at 22050 Hz of audio recorded at 11025 Hz makes the clip play twice as fast and an
	 * octave higher.
	 */
	int outfrequency = frequency *2;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	File recordingFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.player);
	    bottomImgView = (ImageView) findViewById(R.id.bottomRightView);

	    try {
			 // Create a new file to record into
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcard/squirrel/");
			path.mkdirs();
			recordingFile = File.createTempFile("recording", ".pcm", path);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't create file on SD card", e);
		}
	    
		playButton = (Button) this.findViewById(R.id.playButton);
		recordButton = (Button) this.findViewById(R.id.recordButton);
		// Playback stays disabled until a recording has been stopped at least once.
		playButton.setEnabled(false);
	    	
	    // Created on the UI thread, so messages sent from timer and background threads are handled
	    // there; the message carries nothing and the handler reads the fields.
	    handler = new Handler() {
		     @Override
		     public void handleMessage(Message msg) {
		    	 if(firstTime){
		    			if(bottomImgView.getVisibility() != View.VISIBLE){
		    				bottomImgView.setVisibility(View.VISIBLE);
			    		}
		    			bottomImgView.setImageBitmap(normal);
			    		bottomImgView.invalidate();
			    		firstTime = false;
		    		 }
		    	 // While loading, nothing but the first-time block above runs.
		    	 if(loading){
		    	 }else{
		    		 Log.i(TAG, "currentBottom ="+currentBottom+", talkingActive="+talkingActive+", hurtActive="+hurtActive+
		    			", danceActive= "+danceActive+" ,boredActive="+boredActive+", reset="+reset);
		    		 try{
			    	 // Priority is talking, then hurt, then dance, then reset; an index outside
			    	 // the active array throws and is only logged by the catch below.
			    	 if(talkingActive){
			    		bottomImgView.setImageBitmap(talkingBMP[currentBottom]);
			    		bottomImgView.invalidate();
			    	 }else if(hurtActive){
		    			bottomImgView.setImageBitmap(hurtBMP[currentBottom]);
		    			bottomImgView.invalidate();
		    		}else if(danceActive){
		    			bottomImgView.setImageBitmap(danceBMP[currentBottom]);
		    			bottomImgView.invalidate();
		    		}else if(reset){
		    			bottomImgView.setImageBitmap(normal);
		    			bottomImgView.invalidate();
		    			reset = false;
		    		}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    	 }
		         return;
		     }
		 };
		 try{
			 dance = this.getAudioClip(R.raw.dance);
			}catch(Throwable t){
				Log.i(TAG, "Error Creating Sounds", t);
			}   
	       // initialize your android device sensor capabilities
	    this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	   
	    // Without an accelerometer, sensor stays null, onStart skips registration, and shaking
	    // never starts the dance.
	    if (sensors.size() > 0) {
	        sensor = sensors.get(0);
	    }

	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// Keeps the screen on but dimmed while held; acquired in onStart and released in onStop.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK , "Baby Life");
	}
	

	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      boolean keypressed = false;

	      // Back opens AppsScreen and closes this screen; returning true stops the default
	      // handling.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 startActivity(new Intent(this,AppsScreen.class));
	    			        this.finish();

	        keypressed = true;
	      } else {
	         // Pass on the key to the parent class
	         keypressed = super.onKeyDown(keyCode, event);
	      }
	      return keypressed;
	   }
	public void moreApps(  View v) {
	    	Log.v(TAG,"Select More Apps");
	    	Intent i = new Intent(this, MoreApps.class);
	    	startActivity(i); 
	    }
	protected AudioClip getAudioClip(int resourceId) {
		return (new AudioClip(this,resourceId));
	}
	@Override
	public void onStart() {
		super.onStart();
		this.firstTime = true;
		loading = true;
		// A new Timer is made on every start because onStop cancels the old one and a cancelled
		// java.util.Timer cannot schedule again; both tasks run every 250 ms on the same timer
		// thread.
		talkingTiming = new Timer();
		talkingTiming.schedule(new TalkingThread(), new Date(),250);
		talkingTiming.schedule(new DanceThread(), new Date(),250);
		if (sensor != null) {
	        sensorManager.registerListener(
	                this, 
	                sensor,
	                SensorManager.SENSOR_DELAY_GAME);
	        }
		if (!this.mWakeLock.isHeld()) {        
			this.mWakeLock.acquire();        
		}
		currentBottom = 0;
		
		
		
		// A new task is needed on each start, since an AsyncTask instance can run only once and
		// onStop recycled the previous bitmaps.
		ImageLoaderTask task = new ImageLoaderTask();
    	task.execute();
    	
	}
	 @Override
	    public void onStop() { 
	        super.onStop();
	        if (this.mWakeLock.isHeld()) {        
				this.mWakeLock.release();        
			}
	        // Each cleanup step has its own try, so one step that throws does not skip the rest.
	        try{talkingTiming.cancel();}catch(Throwable t){};
	        try{soundPoler.cancel();}catch(Throwable t){};
	        
	        try{sensorManager.unregisterListener(this);}catch(Throwable t){};
	        try{dance.pause();}catch(Throwable t){};
	        try{dance.stop();}catch(Throwable t){};
	        
	       try{ bottomImgView.setVisibility(View.GONE);}catch(Throwable t1){}
	       
	       // normal is the same object as danceBMP[0], so the dance loop below recycles it.
	       normal = null;
	       try{
	       for(int i =0;i< talkingBMP.length;i++)
	       {
	    	   talkingBMP[i].recycle();
	    	   talkingBMP[i] = null;
	       }}catch(Throwable t1){}
	       try{
	       for(int i =0;i< hurtBMP.length;i++)
	       {
	    	   // hurtBMP holds n frames, then the idle image, then the same n frames again;
	    	   // recycling indices below (2n)/2 = n frees each distinct frame once. With n = 3 the
	    	   // length is 7 and only 0, 1 and 2 are recycled; with n = 0 nothing is.
	    	   if(i< ((hurtBMP.length-1)/2))
	    		   hurtBMP[i].recycle();
	    	   hurtBMP[i] = null;
	       }}catch(Throwable t1){}
	       try{
		       for(int i =0;i< danceBMP.length;i++)
		       {
		    	   danceBMP[i].recycle();
		    	   danceBMP[i] = null;
		       }}catch(Throwable t1){}
	 }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the Recorder loop, which then stops and releases the AudioRecord
		// and closes the file.
		recording = false;
	}
	 public void onRecord(View v ) {
  		boredActive = false;
		 Button b = (Button)v;
		 // Stopping only clears the flag; the background loop exits after its current read
		 // finishes.
		 if (recording) {   
	    		recording = false;
	    		b.setText("Record");
	    		recordAvailable = true;
	    		playButton.setEnabled(true);
	    		Log.e(TAG,"Stopped Recording");
	    	}else {   
	    		recording = true;
	    		currentBottom = 0;
	    		b.setText("Stop");
	    		playButton.setEnabled(false);
	    		// Shows the idle frame when recording begins.
	    		reset = true;
	    		handler.sendMessage(handler.obtainMessage());
	    		Recorder r =  new Recorder();
	    		r.execute();
	    		Log.e(TAG,"Started Recording");
	    	}
 }
	 public void onPlay(View v ) {
  		boredActive = false;
  		// Set before playback starts so TalkingThread animates right away; RecordPlayer clears it
  		// when the file is used up or playback fails.
  		talkingActive = true;
  		RecordPlayer p = new RecordPlayer();
  		
  		p.execute();
  		Log.e(TAG,"Started Playing");
 }
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		    float[] values = event.values;
		    // Movement
		    if(values.length >=3){
		    	// Shakes are ignored while talking, hurt, dancing or recording.
		    	if(!talkingActive && !hurtActive && !recording && !danceActive){
			    currentTime =System.currentTimeMillis();
			   
			    // Samples at most every 100 ms; since lastUpdate starts at -1, the first event
			    // always passes and its huge diffTime yields a force near zero.
			    if((currentTime - lastUpdate)> 100){
			    	long diffTime = (currentTime - lastUpdate);
			    	lastUpdate = currentTime;
			        current_x = event.values[DATA_X];
			        current_y = event.values[DATA_Y];
			        current_z = event.values[DATA_Z];
			        // Only the change in the sum of the three axes counts, so opposite changes
			        // cancel: a change of 15 over 150 ms gives 15/150*10000 = 1000, above 900, so
			        // the dance starts.
			        currenForce = (Math.abs(current_x+current_y+current_z- last_x - last_y -last_z)/ diffTime) * 10000;
			        if (currenForce > FORCE_THRESHOLD){
			            boredActive = false;
			            	currentBottom = 0;
			            danceActive = true; 
			        	// The sound loops until DanceThread pauses and stops it.
			        	dance.loop();
			        }
			        last_x = current_x;
			        last_y = current_y;
			        last_z = current_z;
			    }
		    	}
		    }
		    }
	private class ImageLoaderTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPostExecute(String result) {
        }
        
        // doInBackground cannot interact with any components of the GUI. 
        @Override
        protected String doInBackground(String... param) {
        	// Dance frames are decoded first because frame 0 doubles as the idle image, which is
        	// shown through the message sent just after.
        	danceBMP = new Bitmap[danceAnimation.length];
       	 for(int i =0;i< danceAnimation.length;i++)
       	 {
       		 danceBMP[i] =BitmapFactory.decodeResource(getResources(), danceAnimation[i]);
       	 }
       	 Log.i(TAG,"Loaded dance");
       	 normal = danceBMP[0];
       	 Log.i(TAG,"Loaded Normal");
       	handler.sendMessage(handler.obtainMessage());
       	talkingBMP = new Bitmap[talkingAnimation.length];
       	for(int i =0;i< talkingAnimation.length;i++)
          	 {
          		 talkingBMP[i] =BitmapFactory.decodeResource(getResources(), talkingAnimation[i]);
       	 }
       	 Log.i(TAG,"Loaded Talking");
        // Layout is the hurt frames, then the idle image, then the hurt frames again, giving
        // length 2n+1.
        hurtBMP = new Bitmap[(hurtAnimation.length*2)+1 ];
        	
        	 for(int i =0;i< hurtAnimation.length;i++)
           	 {
           		hurtBMP[i] =BitmapFactory.decodeResource(getResources(), hurtAnimation[i]);
        	 }
        	 hurtBMP[hurtAnimation.length] = normal;
        	 for(int i =0;i< hurtAnimation.length;i++)
          	 {
        		 hurtBMP[hurtAnimation.length +1+i] = hurtBMP[i];
        		 
          	 }
        	 Log.i(TAG,"Loaded Hurt");
        	lastActive = System.currentTimeMillis();
        	// Cleared last, so the handler only sees fully built arrays.
        	loading = false;
        	return null;
        }
    }
	 private class Recorder extends AsyncTask<Void,Integer,Void> {
	     /* Records from the microphone in a background task until recording is switched off,
	      * then shows the normal image again on the UI thread.
	      */
	     @Override
	     protected Void doInBackground(Void... params) {
	         try {
	             // DataOutputStream writes each 16-bit sample as two big-endian bytes, with no
	             // header.
	             DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recordingFile)));
	             //ask android for the minimum buffer size required by the device to make a recording:
	             int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
	             //Create a new audioRecord object to record the sounds: 
	             AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,channelConfiguration, audioEncoding, bufferSize);
	             short[] buffer = new short[bufferSize];   //hold the buffer
	             audioRecord.startRecording();              //start the recording
	             while(recording){
	                 // read returns the number of samples read, or a negative error code, in which
	                 // case the inner loop writes nothing.
	                 int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
	                 for (int i = 0; i < bufferReadResult; i++) {
	                     dos.writeShort(buffer[i]);
	                 }
	                 currentTime =System.currentTimeMillis();
	             }
	             audioRecord.stop();                        //stop the recording
	             audioRecord.release();  //release the recording
	             dos.close();
	         } catch (Throwable t) {
	             Log.e(TAG, "Recording Failed:",t);
	         }
	         return null;
	     }
	     /**
	      * Runs on the UI thread after the loop ends and shows the idle image again.
	      */
	     @Override
	     protected void onPostExecute(Void arg){
	         bottomImgView.setImageBitmap(normal);
	         bottomImgView.setVisibility(View.VISIBLE);
	         bottomImgView.invalidate();
	     }
	 }
	  private class RecordPlayer extends AsyncTask<Void,Integer,Void> {

	     
	      @Override
	      protected Void doInBackground(Void... params) {
	          //minimum size for the sound.
	          int bufferSize = AudioTrack.getMinBufferSize(outfrequency, channelConfiguration, audioEncoding);
	          //hold the actual sounds we are playing:
	          short[] audiodata = new short[bufferSize/4];

	          try {
	              DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(recordingFile)));
	              AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, outfrequency, channelConfiguration, audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
	              audioTrack.play();
	              // Reads the file in chunks until nothing is left; the last chunk may be partial,
	              // so only the i samples actually read are written.
	              while(dis.available() > 0){
	                  int i = 0;
	                  while(dis.available() > 0 && i < audiodata.length){
	                      audiodata[i] = dis.readShort();
	                      i++;
	                  }
	                  audioTrack.write(audiodata,0,i);
	                  currentTime =System.currentTimeMillis();
	              }
	              // TalkingThread sees talkingDone on its next tick and asks the handler to reset
	              // the image.
	              talkingActive = false;
	              talkingDone = true;
	              try{  audioTrack.stop();audioTrack.release(); }catch(Throwable t){};  // stop audioTrack
	              dis.close();
	          } catch (Throwable t) {
	            talkingActive = false;
	            talkingDone = true;
	            Log.e(TAG, "Playback Failed", t);
	          }
	       return null;
	      }
	    }

	  /**
	   * Runs every 250 ms: first it handles a finished playback, then returns the frame index to 0
	   * when nothing is active, and otherwise advances the talking frame.
	   */
	  private class TalkingThread extends TimerTask {
		
		  @Override
		  public void run(){
		    	if(talkingDone){
		    		
		    		  talkingDone = false;
		    		  reset = true;
		    	        handler.sendMessage(handler.obtainMessage());
		    		 
		    	}else if(!talkingActive &&  !hurtActive && 
		    			!danceActive && !recording && !boredActive && currentBottom !=0){
		    		Log.e(TAG,"reset in talking=");
		    		
		    		currentBottom = 0;
		    		
		    		handler.sendMessage(handler.obtainMessage());
		    		
		    	}else if(!talkingActive){
		    		if(!hurtActive &&  !danceActive && !recording && !boredActive && currentBottom !=0){
		    			Log.e(TAG,"reset in talking=");
		    			
		    			currentBottom = 0;
		    			
		    			handler.sendMessage(handler.obtainMessage());
		    		
		    		}
		    		
		    	}else{
					
		    		lastActive = System.currentTimeMillis();
		    		// Cycles through indices 0 to 4 and wraps at 5, one frame per tick, so a cycle
		    		// takes 1.25 s.
		    		currentBottom++;
					 if(currentBottom == talkingAnimation.length){
						
						
				       	currentBottom = 0;
						
					}
					
					handler.sendMessage(handler.obtainMessage());
		    		
		    	}
		    }
	}
	  /**
	   * Steps once through hurtBMP, then cancels itself, re-enables the buttons on the UI thread
	   * (views may only be changed there) and asks for the idle image.
	   */
	  private class HurtThread extends TimerTask {

		  	@Override
		  	public void run(){
		  		if(hurtActive){
		  			if(hurtBMP != null){
			  		
			  		currentBottom++;
			  		
			  		lastActive = System.currentTimeMillis();
			   		Log.v(TAG,"Hurt:"+hurtBMP);
			   		// With the length-1 array, the first tick already makes currentBottom 1 and
			   		// ends the sequence.
			   		if(hurtActive && currentBottom >= hurtBMP.length){ 
			   			   cancel();
			   			   hurtActive = false;
			   		  runOnUiThread(new Runnable() {
			   	          @Override
			   	          public void run() {
			   	        	if(recordAvailable){
				    		playButton.setEnabled(true);
				    		}
				    		recordButton.setEnabled(true);
			   	       
			   	          }
			   	        });
			   		   reset = true;
			   	        handler.sendMessage(handler.obtainMessage());
			   		  }else{
			   			handler.sendMessage(handler.obtainMessage());
			   		  }
			  		}
		  		}
		  	}

		  	

	  }
	  /**
	   * Advances the dance frame every tick while danceActive is set, counting each wrap from 5
	   * back to 0 as one cycle.
	   */
	  private class DanceThread extends TimerTask {

		  	@Override
		  	public void run(){
		  		if(danceActive){
		  		lastActive = System.currentTimeMillis();
			  		currentBottom++;
			  		
			   		if(currentBottom ==  danceAnimation.length){ 
			   		currentBottom = 0;
			   			danceTimes++;
			   		
			   		}
			   		// Nine cycles of five frames at 250 ms each is about 11.25 s of dancing before
			   		// the sound stops and the idle image returns.
			   		if(danceTimes  >= 9){
			   			danceActive = false;
			   			danceTimes  = 0;
			   			try{dance.pause();}catch(Throwable t){};
			   			try{dance.stop();}catch(Throwable t){};
				   		reset = true;
				   		
			   		}
			   		handler.sendMessage(handler.obtainMessage());
		  		}
		  	}

	  }
}
