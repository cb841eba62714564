/*
 * Robolectric tests that drive GameActivity through the billing paths chosen by the SIM operator.
 * They check what reaches the game by reading log lines under the tag "game". start sets the
 * operator, builds and resumes the activity, and drains the main looper. log keeps polling the
 * looper because results are posted there from other threads. tearDown resets static state that
 * would otherwise carry over between tests.
 */
package com.hz.game.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Starts GameActivity as the launcher does, with the given SIM operator. */
	public static GameActivity start(String sim) {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so onCreate, which starts billing, already sees the
		// operator.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Drains what startup posted to the main looper before the test checks any results.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/**
	 * The messages logged under a tag, running the main looper and waiting up to five seconds for
	 * the first one.
	 */
	public static List<String> log(String tag) throws InterruptedException {
		List<String> messages = new ArrayList<String>();
		// Runs up to 100 rounds of 50 ms, about five seconds in all. It stops after the first
		// round that finds any message and returns every message under the tag so far. An empty
		// result therefore costs the full wait.
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// Returns every log entry since the last clear, which is why tests call
			// ShadowLog.clear between checks.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				messages.add(item.msg);
		}
		return messages;
	}

	@After
	public void tearDown() {
		Utils.answerPaid(false);
		CDUtil.isBuying = false;
	}

	@Test
	public void startInitialisesBillingForTheSimOperator() throws Exception {
		start("46000");
		// "46000" gives simType 0; an empty operator leaves -1, the value CDUtil starts with.
		assertEquals(0, CDUtil.simType);
		// The message is logged by GameActivity.onMMInitFinish.
		assertTrue(log("gamepay").contains("MM init finished: 100"));
		start("");
		assertEquals(-1, CDUtil.simType);
	}

	@Test
	public void unicomPurchasePaysTheTableValuesAndGrants() throws Exception {
		start("46001");
		Utils.answerPaid(true);
		CDUtil.purchase(1);
		assertTrue(log("unicom").contains("pay 130523001648 6"));
		// -1 is the bill index that paidOk(int) always passes.
		assertEquals("paidOk 1 -1", log("game").get(0));
	}

	@Test
	public void unicomResultCodesGrantOrResume() throws Exception {
		GameActivity game = start("46001");
		CDUtil.curPurchaseIndex = 19;
		// Code 15 leads to a grant, and CDUtil.grant turns index 19 into 168 crystals.
		game.listener.PayResult("", 15, "");
		assertEquals("addCrystals 168", log("game").get(0));
		ShadowLog.clear();
		CDUtil.curPurchaseIndex = 8;
		// Codes 3 and 2 both resume the revive of item 8, and curPurchaseIndex stays 8 for the
		// second call; the toast is checked only after code 2.
		game.listener.PayResult("", 3, "");
		assertEquals("resumeGame", log("game").get(0));
		ShadowLog.clear();
		game.listener.PayResult("", 2, "");
		assertEquals("resumeGame", log("game").get(0));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telecomPurchaseStartsTheSdkActivityAndItsResultReachesTheGame() throws Exception {
		GameActivity game = start("46003");
		CDUtil.purchase(8);
		// The payment screen is started for a result, which onActivityResult receives under
		// request code 0.
		Intent sdk = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("E125664FD1022550E040007F0100212F", sdk.getStringExtra("appcode"));
		// A cancelled result resumes the revive of item 8, as onActivityResult does for any code
		// except RESULT_OK.
		shadowOf(game).receiveResult(sdk, Activity.RESULT_CANCELED, null);
		assertEquals("resumeGame", log("game").get(0));
		ShadowLog.clear();
		CDUtil.purchase(1);
		sdk = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(sdk, Activity.RESULT_OK, null);
		assertEquals("paidOk 1 -1", log("game").get(0));
	}
}
