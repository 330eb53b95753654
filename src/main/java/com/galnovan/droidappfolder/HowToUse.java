/*
 * Activity that only displays the static how-to-use layout.
 */
package com.galnovan.droidappfolder;

import android.app.Activity;
import android.os.Bundle;

public class HowToUse extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_use);
	}
}
