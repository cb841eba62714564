package com.hz.game.cd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(System.getProperty("sim", ""));
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("GameActivity started, showing " + content.getChildAt(0).getClass().getSimpleName());
	}
}
