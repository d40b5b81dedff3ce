/*
 * Shows the splash layout, then a background thread sleeps two seconds, starts MainActivity and
 * finishes this screen.
 */
package me.jalrevel.BeirutAirport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splash);

		// Skipped on recreation, so a restored instance starts no second timer.
		if (savedInstanceState == null) {
			Thread bg_thread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(2*1000);

						Intent intent = new Intent(getBaseContext(), MainActivity.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {}
				}
			};
			// start thread
			bg_thread.start();
		}
	}
}
