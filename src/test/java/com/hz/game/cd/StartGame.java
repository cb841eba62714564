package com.hz.game.cd;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would: `mvn -q test -Dtest=StartGame -Dsim=46000` sets the SIM
 * operator, starts MyApplication and GameActivity and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		GameActivity game = GameTest.start(System.getProperty("sim", ""));
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("GameActivity started, showing " + content.getChildAt(0).getClass().getSimpleName());
	}
}
