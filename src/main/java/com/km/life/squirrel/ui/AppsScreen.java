/*
 * Shows the home layout as a bare screen, which the player opens when back is pressed.
 */
package com.km.life.squirrel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.km.life.squirrel.R;

public class AppsScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.home);
	}
}
